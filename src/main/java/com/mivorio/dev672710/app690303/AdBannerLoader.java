/*
 * Banner area of a screen. No ad network is linked into this app, so nothing is ever loaded: the
 * area shows only while the screen allows ads, and is collapsed otherwise.
 */
package com.mivorio.dev672710.app690303;

import android.view.View;
import android.widget.LinearLayout;

public class AdBannerLoader {

    static void loadBanner(MivorioActivity activity, LinearLayout layout) {
        if (layout != null)
            layout.setVisibility(activity.shouldShowAds() ? View.VISIBLE : View.GONE);
    }

    static void onActivityCreated() {
        // no ad network to notify
    }
}
