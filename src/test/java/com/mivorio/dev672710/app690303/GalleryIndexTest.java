/*
 * Robolectric tests of the gallery index screens and of ImageLoadTask. With AsyncTasks run inline
 * and the main looper drained, each index must show three thumbnails whose pixel at (4, 4) matches
 * the decoded asset and differs between them, and a tap on the second must start the viewer with
 * position 1. A separate test checks that a finished load sets the photo only on a view whose tag
 * still names that path.
 */
package com.mivorio.dev672710.app690303;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryIndexTest {

    @Before
    public void runTasksInline() {
        // With an inline executor doInBackground runs inside execute, and only onPostExecute waits
        // on the main looper, which idle() drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void resetTasks() {
        // Restores the default executor so the override does not reach other tests.
        ShadowPausedAsyncTask.reset();
    }

    static int assetPixel(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // One pixel serves as the photo's fingerprint; each photo must be at least 5 by 5
            // pixels.
            return bitmap.getPixel(4, 4);
        }
    }

    static int shownPixel(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(4, 4);
    }

    private void indexShowsPhotosAndOpensViewer(Class<? extends Activity> gallery, String assetDir,
            Class<? extends Activity> viewer) throws Exception {
        Activity activity = Robolectric.buildActivity(gallery).setup().get();
        // Drained so the posted onPostExecute calls have set the thumbnails before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        assertEquals(3, recycler.getChildCount());
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            int shown = shownPixel(thumbnail);
            assertEquals(assetPixel(assetDir + "/photo_" + (i + 1) + ".jpg"), shown);
            colours.add(shown);
        }
        // Three distinct colours show each thumbnail got its own photo and not a neighbour's.
        assertEquals(3, colours.size());

        recycler.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(viewer.getName(), started.getComponent().getClassName());
        // The viewer receives the tapped position under "index_position"; -1 would mean the extra
        // is missing.
        assertEquals(1, started.getIntExtra("index_position", -1));
    }

    @Test
    public void gallery177622IndexShowsPhotosAndOpensViewer() throws Exception {
        indexShowsPhotosAndOpensViewer(Gallery177622.class, "Gallery177622/gallery_690303_672710_177622",
                Gallery177622_Content.class);
    }

    @Test
    public void gallery110223IndexShowsPhotosAndOpensViewer() throws Exception {
        indexShowsPhotosAndOpensViewer(Gallery110223.class, "Gallery110223/gallery_690303_672710_110223",
                Gallery110223_Content.class);
    }

    @Test
    public void loadedPhotoSkipsAViewWaitingForAnother() throws Exception {
        String path = "Gallery177622/gallery_690303_672710_177622/photo_3.jpg";
        ImageView reused = new ImageView(RuntimeEnvironment.getApplication());
        reused.setTag("another/photo.jpg");
        new ImageLoadTask(reused, path).execute();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag names another path, so onPostExecute leaves the view empty and its tag
        // untouched, though doInBackground has already cached the photo.
        assertNull(reused.getDrawable());
        assertEquals("another/photo.jpg", reused.getTag());

        ImageView waiting = new ImageView(RuntimeEnvironment.getApplication());
        waiting.setTag(path);
        new ImageLoadTask(waiting, path).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(assetPixel(path), shownPixel(waiting));
        // A matching tag gets the photo, and the tag is cleared afterwards.
        assertNull(waiting.getTag());
    }
}
