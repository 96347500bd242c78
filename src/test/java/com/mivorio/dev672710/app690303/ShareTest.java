/*
 * Checks how photos leave the app through the "Share using" chooser, both from a long press in the
 * index grid and from the viewer's share menu. Gallery110223 photos go out as content URIs under
 * the asset provider. The test reads back the stream, the metadata row and the missing-file
 * behaviour through the app's ContentResolver. Gallery177622 photos go out as a copy under another
 * authority, with a read grant. The helpers unwrap the chooser to its ACTION_SEND intent and read
 * a URI's bytes so they can be compared with the bundled asset.
 */
package com.mivorio.dev672710.app690303;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Prefix of every asset-provider URI. The asset path follows it unchanged, as the equality
     * checks below expect.
     */
    private static final String ASSET_AUTHORITY = "content://com.mivorio.dev672710.app690303.provider.FileAssetProvider/";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** The stream of the "Share using" chooser that the activity started last. */
    private static Intent sharedPhoto(Activity activity) {
        // Consumes the queued started activity, so each call sees the next one in order.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    private byte[] read(Uri uri) throws Exception {
        // Reads through the resolver, so the bytes come from the provider that owns the URI's
        // authority rather than straight from the assets.
        try (InputStream in = resolver.openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void indexLongPressSharesThePhotoThroughTheAssetProvider() throws Exception {
        String path = "Gallery110223/gallery_690303_672710_110223/photo_2.jpg";
        Gallery110223 gallery = Robolectric.buildActivity(Gallery110223.class).setup().get();
        // Thumbnail position 1 is the second photo, photo_2.jpg, and menu entry 1 is share.
        WallpaperTest.longPressAndPick(WallpaperTest.thumbnail(gallery, 1), 1);

        Intent send = sharedPhoto(gallery);
        assertEquals("image/jpeg", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ASSET_AUTHORITY + path, uri.toString());
        assertArrayEquals(WallpaperTest.asset(path), read(uri));
        // The provider's query must describe the file with its display name, a size equal to the
        // asset's byte length and the JPEG MIME type.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("photo_2.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME)));
            assertEquals(WallpaperTest.asset(path).length, cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        }
    }

    @Test
    public void missingAssetCannotBeOpened() {
        Uri uri = Uri.parse(ASSET_AUTHORITY + "Gallery110223/missing.jpg");
        // Querying a missing path still yields a row, but that row has no size column.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(-1, cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
        }
        try {
            resolver.openAssetFileDescriptor(uri, "r");
            fail();
        } catch (FileNotFoundException e) {
            // Opening must fail with FileNotFoundException, and its message must carry the full
            // URI.
            assertEquals("Unable to open " + uri, e.getMessage());
        }
    }

    @Test
    public void viewer110223SharesTheCurrentPhotoThroughTheAssetProvider() throws Exception {
        // index_position 2 opens the third photo, so photo_3.jpg is expected.
        Intent intent = new Intent().putExtra("index_position", 2);
        Gallery110223_Content viewer = Robolectric.buildActivity(Gallery110223_Content.class, intent).setup().get();
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
        Uri uri = sharedPhoto(viewer).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ASSET_AUTHORITY + "Gallery110223/gallery_690303_672710_110223/photo_3.jpg", uri.toString());
    }

    @Test
    public void viewer177622SharesACopyThroughTheFileProvider() throws Exception {
        Intent intent = new Intent().putExtra("index_position", 1);
        Gallery177622_Content viewer = Robolectric.buildActivity(Gallery177622_Content.class, intent).setup().get();
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
        Intent send = sharedPhoto(viewer);
        // The receiving app needs the read-URI grant to open the copy under this authority.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.mivorio.dev672710.app690303.provider", uri.getAuthority());
        assertArrayEquals(WallpaperTest.asset("Gallery177622/gallery_690303_672710_177622/photo_2.jpg"), read(uri));
    }
}
