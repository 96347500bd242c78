/*
 * The app's one cache of decoded photos, keyed by asset path. A miss starts the given task, which
 * decodes the photo and puts it here.
 */
package com.mivorio.dev672710.app690303;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

public class ImageCache {
    private static ImageCache instance;

    private final LruCache<String, BitmapDrawable> cache = new LruCache<>(32);

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null)
            instance = new ImageCache();
        return instance;
    }

    /** Returns the cached drawable, or null after starting task to load it. */
    public BitmapDrawable getDrawable(String assetPath, ImageLoadTask task) {
        BitmapDrawable drawable = cache.get(assetPath);
        if (drawable == null)
            task.execute();
        return drawable;
    }

    void put(String assetPath, BitmapDrawable drawable) {
        cache.put(assetPath, drawable);
    }
}
