/*
 * Robolectric tests of the launcher dashboard. They check that the launch intent resolves to
 * MainActivity, that its grid lists the galleries and a tap opens one whose up arrow finishes it,
 * that the share menu starts a chooser around a plain-text app link, and that the column count
 * follows the screen and the adapter is released when the activity is destroyed.
 */
package com.mivorio.dev672710.app690303;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    static MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Checked before building, so a change of launcher in the manifest fails here rather than
        // deep inside each test.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void launcherListsGalleriesAndTapOpensOne() {
        MainActivity activity = launch();
        assertEquals("Kaligrafi Wallpaper", activity.getTitle().toString());
        ActionBar actionBar = activity.getSupportActionBar();
        // The root dashboard shows no up arrow, unlike the gallery checked below.
        assertEquals(0, actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Collapsed because MainActivity.shouldShowAds asks AdHelper about "none", which is never
        // enabled.
        assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());

        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Two buttons are laid out, one per entry of activity_000_classes.
        assertEquals(2, recycler.getChildCount());
        Button second = (Button) recycler.getChildAt(1);
        assertEquals("Kaligrafi Modern", second.getText().toString());
        second.performClick();
        // The tap goes through IntentLauncher.start, so the shadow records the intent instead of
        // opening the screen.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery110223.class.getName(), started.getComponent().getClassName());

        Gallery110223 gallery = Robolectric.buildActivity(Gallery110223.class, started).setup().get();
        assertTrue((gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The home item reaches MivorioActivity.onOptionsItemSelected, which finishes the screen.
        gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void shareMenuSharesTheAppLink() {
        MainActivity activity = launch();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // EXTRA_TEXT is share_app_text formatted with the package name, so it must contain "id="
        // followed by that name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + activity.getPackageName()));
    }

    @Test
    public void columnsFollowTheScreenAndLeavingReleasesTheAdapter() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView recycler = controller.get().findViewById(R.id.recycler);
        // Default qualifiers are portrait, so the manager keeps AppInfo's count of 2.
        assertEquals(AppInfo.getSpanCount(controller.get()),
                ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        controller.pause().stop().destroy();
        // The destroyed screen must leave its RecyclerView with no adapter.
        assertNull(recycler.getAdapter());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void landscapeShowsMoreColumns() {
        // At mdpi a dp is a pixel, so the 640 by 360 screen gives a 360 px reference width.
        MainActivity activity = launch();
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // reference 360 px / 2 = 180 px columns; a 640 px wide grid is closest with 4 (160 px)
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
    }
}
