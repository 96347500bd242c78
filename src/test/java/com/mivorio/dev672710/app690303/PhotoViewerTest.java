/*
 * Runs each of the two photo viewer activities through one shared scenario under Robolectric: open
 * at the page given by the "index_position" extra, page forward, hide captions from the menu,
 * recreate the activity, then show captions again. The helpers get a page's fragment view from the
 * pager's adapter and read its title, its caption text and the visibility of its caption panel.
 */
package com.mivorio.dev672710.app690303;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    /**
     * Asks the state pager adapter for the fragment at a position. For a page the pager has
     * already loaded, this returns the existing fragment, so its view holds what is on screen.
     */
    private static View page(AppCompatActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        return ((PhotoViewerFragment) adapter.instantiateItem(pager, position)).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int captions(View page) {
        return page.findViewById(R.id.captionPanel).getVisibility();
    }

    private <T extends AppCompatActivity> void viewerPagesAndTogglesCaptions(Class<T> viewer, String[] titles,
            String[] captions) {
        Intent intent = new Intent().putExtra("index_position", 1);
        ActivityController<T> controller = Robolectric.buildActivity(viewer, intent).setup();
        T activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // An extra of 1 must open on the second page, so titles[1] and captions[1] are the
        // expected texts.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(titles[1], text(page(activity, 1), R.id.photoTitle));
        assertEquals(captions[1], text(page(activity, 1), R.id.photoCaption));

        pager.setCurrentItem(2, false);
        // Runs the main looper's queued work so the page at 2 is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(titles[2], text(page(activity, 2), R.id.photoTitle));
        assertEquals(captions[2], text(page(activity, 2), R.id.photoCaption));

        // One menu click must hide the caption panel on every loaded page, not only the current
        // one.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.captions));
        assertEquals(View.GONE, captions(page(activity, 2)));
        assertEquals(View.GONE, captions(page(activity, 1)));

        // Recreating the activity checks that the hidden state survives instead of resetting to
        // visible.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        assertEquals(View.GONE, captions(page(activity, 2)));
        assertEquals(View.GONE, captions(page(activity, 1)));

        // A second click flips the setting back and shows the panels again.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.captions));
        assertEquals(View.VISIBLE, captions(page(activity, 2)));
        assertEquals(View.VISIBLE, captions(page(activity, 1)));
    }

    @Test
    public void gallery177622ViewerPagesAndTogglesCaptions() {
        viewerPagesAndTogglesCaptions(Gallery177622_Content.class,
                new String[]{"Red circle", "Green square", "Blue triangle"},
                new String[]{"A white circle on red.", "A white square on green.", "A white triangle on blue."});
    }

    @Test
    public void gallery110223ViewerPagesAndTogglesCaptions() {
        viewerPagesAndTogglesCaptions(Gallery110223_Content.class,
                new String[]{"Yellow circle", "Purple square", "Teal triangle"},
                new String[]{"A white circle on yellow.", "A white square on purple.", "A white triangle on teal."});
    }
}
