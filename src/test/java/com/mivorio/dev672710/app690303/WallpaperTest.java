/*
 * Tests the "Set as wallpaper" flow from the index long-press menu and from the viewer menu. The
 * flow covers the permission check, exporting the photo into a folder under public Pictures,
 * finding or inserting its media store row, and offering it through a "Set as" chooser, with
 * WallpaperManager used directly when no chooser can open. LegacyMediaStore is installed under the
 * media authority so tests can inspect and preload those rows. The static helpers for idling,
 * long-press picks, thumbnails and asset bytes are shared with ShareTest.
 */
package com.mivorio.dev672710.app690303;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private static final String PHOTO_2 = "Gallery177622/gallery_690303_672710_177622/photo_2.jpg";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs all queued main-looper work, so posted UI updates, dialogs and broadcast receivers have
     * run before the assertions.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the view and picks the context menu entry at index (0 wallpaper, 1 share). */
    static void longPressAndPick(View view, int index) {
        assertTrue(view.performLongClick());
        idle();
        // Picks from the newest dialog, so it must directly follow the long press with no other
        // dialog shown in between.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        idle();
    }

    static View thumbnail(android.app.Activity activity, int position) {
        idle();
        // getChildAt counts laid-out children, so the position matches the adapter position only
        // while the list is at its top. The idle above lets the RecyclerView lay them out first.
        return ((RecyclerView) activity.findViewById(R.id.recycler)).getChildAt(position);
    }

    static byte[] asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    private static File exportDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Kaligrafi Wallpaper");
    }

    @Test
    public void grantedExportsThePhotoAndOffersSetAs() throws Exception {
        // Granting the permission up front skips the request, so picking the wallpaper entry
        // exports the photo straight away.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LegacyMediaStore media = LegacyMediaStore.install();
        Gallery177622 gallery = Robolectric.buildActivity(Gallery177622.class).setup().get();
        longPressAndPick(thumbnail(gallery, 1), 0);

        File exported = new File(exportDir(), "wallpaper.jpg");
        assertArrayEquals(asset(PHOTO_2), Files.readAllBytes(exported.toPath()));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The store starts empty, so LegacyMediaStore.insert adds the exported path as the first
        // row and returns id 1.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", attach.getData().toString());
        assertEquals(exported.getAbsolutePath(), media.paths.get(0));

        // a second export keeps the first file and takes the next free name
        longPressAndPick(thumbnail(gallery, 1), 0);
        assertTrue(exported.exists());
        assertArrayEquals(asset(PHOTO_2), Files.readAllBytes(new File(exportDir(), "wallpaper1.jpg").toPath()));
    }

    @Test
    public void withoutChooserOrPickerTheWallpaperIsSetOnce() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities makes starting an intent that no activity resolves fail, so the code has
        // to set the wallpaper itself.
        shadowOf(app).checkActivities(true);
        LegacyMediaStore.install();
        Intent intent = new Intent().putExtra("index_position", 1);
        Gallery110223_Content viewer = Robolectric.buildActivity(Gallery110223_Content.class, intent).setup().get();
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));

        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        // A second WALLPAPER_CHANGED broadcast must not toast again, so the count stays at 1.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void deniedPermissionSetsNothing() {
        Gallery110223 gallery = Robolectric.buildActivity(Gallery110223.class).setup().get();
        longPressAndPick(thumbnail(gallery, 0), 0);
        // Without the grant, the pick requests storage permission with code 2, which the result
        // call below reuses.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        // Drains activities queued so far, so the null check below sees only what the denial
        // itself starts.
        shadowOf(gallery).getNextStartedActivity();
        gallery.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(new File(exportDir(), "wallpaper.jpg").exists());
    }

    @Test
    public void rationaleDialogAsksAgainOnlyOnOk() {
        Intent intent = new Intent().putExtra("index_position", 2);
        Gallery177622_Content viewer = Robolectric.buildActivity(Gallery177622_Content.class, intent).setup().get();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        assertTrue(shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(viewer.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling the rationale must not request the permission at all.
        assertNull(shadowOf(viewer).getLastRequestedPermission());

        assertTrue(shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the positive button goes on to request the permission, again with code 2.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the media scanner already has a row for the exported file
        LegacyMediaStore media = LegacyMediaStore.install();
        // Worked example: other.jpg sits at index 0 and the export path at index 1, so
        // LegacyMediaStore.query matches the export and returns id 1 + 1 = 2, and the data URI
        // ends in /2.
        media.paths.add("other.jpg");
        media.paths.add(new File(exportDir(), "wallpaper.jpg").getAbsolutePath());
        // Discards earlier activities, leaving the chooser started by the permission result as the
        // next one.
        shadowOf(viewer).getNextStartedActivity();
        viewer.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2", attach.getData().toString());
        // The row was found rather than inserted, so the store still holds only the two preloaded
        // paths.
        assertEquals(2, media.paths.size());
    }
}
