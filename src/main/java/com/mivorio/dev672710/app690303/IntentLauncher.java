/*
 * Starts the screens that a tap opens.
 */
package com.mivorio.dev672710.app690303;

import android.app.Activity;
import android.content.Intent;

public class IntentLauncher {

    static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
