/*
 * Switches for the app's features and the intent that shares the app itself.
 */
package com.mivorio.dev672710.app690303;

import android.app.Activity;
import android.content.Intent;

public class FeatureFlags {

    /** This app offers its photos as wallpapers. */
    static boolean isWallpaperDisabled() {
        return false;
    }

    /** A chooser around a plain-text message that names the app with its store link. */
    static Intent createShareIntent(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text, activity.getPackageName()));
        return Intent.createChooser(intent, activity.getString(R.string.share_using));
    }
}
