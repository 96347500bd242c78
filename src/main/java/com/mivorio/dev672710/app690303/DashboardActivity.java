/*
 * Base activity for dashboard screens that sets up the action bar, a content banner and an options
 * menu with a share action. Subclasses say whether they are the root screen and whether they show
 * a content ad. On non-root screens onCreate finds the running subclass in the list from
 * getActivityClasses and stores its position. Share starts the intent from FeatureFlags, and
 * other menu items go to GalleryIdProvider before the default handling.
 */
package com.mivorio.dev672710.app690303;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;

public abstract class DashboardActivity extends MivorioRecyclerActivity {
    private ImageView backgroundImage;
    /**
     * Position of this screen's class in the dashboard class list, or -1 when no entry matches or
     * the screen is the root.
     */
    int selectedIndex = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isRootScreen()) {
            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(false);
        } else {
            if(selectedIndex == -1) {
                int index = -1;
                String[] classNames = getActivityClasses();
                String curClassName = getClass().getName();
                // List entries are relative to the package, so each is prefixed before comparison
                // with the full runtime class name. The first match wins, and no match leaves -1.
                String classNamePrefix = getPackageName() + ".";

                int numClasses = classNames.length;
                for(int i=0; i<numClasses; ++i) {
                    if(curClassName.equals(classNamePrefix + classNames[i])) {
                        index = i;
                        break;
                    }
                }
                selectedIndex = index;
            }
        }

        if(showsContentAd()) {
            AdBannerLoader.loadBanner(this, findViewById(R.id.contentAdLayout));
        }
        // Called whether or not a banner was loaded.
        AdBannerLoader.onActivityCreated();
    }

    protected abstract boolean isRootScreen();
    protected abstract boolean showsContentAd();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view's references to its image and background drawables when the activity
        // is destroyed.
        if(backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            //noinspection deprecation
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if(inflater != null)
            inflater.inflate(R.menu.dashboard_options_menu, menu);

        // The share item is added in code after the menu resource is inflated, and it always shows
        // in the action bar with a share icon.
        MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if(item != null) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(R.drawable.ic_share_black_24dp);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.share) {
            Intent intent = FeatureFlags.createShareIntent(this);
            startActivity(intent);
            return true;
        }

        // GalleryIdProvider may consume the item, and the default handling runs only if it returns
        // false.
        return GalleryIdProvider.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

}
