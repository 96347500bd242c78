/*
 * Fixed settings of the app.
 */
package com.mivorio.dev672710.app690303;

import android.content.Context;

public class AppInfo {

    /** The dashboard's default column count. */
    static int getSpanCount(Context context) {
        return 2;
    }
}
