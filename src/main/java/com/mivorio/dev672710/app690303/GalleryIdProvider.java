/*
 * Gallery ids, which are the numbers in the gallery screens' class names.
 */
package com.mivorio.dev672710.app690303;

import android.app.Activity;
import android.view.MenuItem;

public class GalleryIdProvider {

    static int getGalleryId(Activity activity) {
        return Integer.parseInt(activity.getClass().getSimpleName().replaceAll("\\D", ""));
    }

    /** The dashboard menu holds no items of its own, so nothing is consumed here. */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        return false;
    }
}
