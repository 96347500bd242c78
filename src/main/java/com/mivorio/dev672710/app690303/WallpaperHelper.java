/*
 * Routes for setting a wallpaper when no app takes the "set as" chooser.
 */
package com.mivorio.dev672710.app690303;

import android.app.Activity;
import android.content.Intent;

public class WallpaperHelper {

    /** Older releases set the wallpaper directly instead of going through the chooser. */
    static boolean useChooser() {
        return false;
    }

    static boolean hasWallpaperPicker() {
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }

    static void showWallpaperPicker(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
