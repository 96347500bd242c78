/*
 * Base of every screen. It picks the theme before the window is made, and setupActivity sets the
 * content layout, the title and the action bar's up arrow. Subclasses say what they show.
 */
package com.mivorio.dev672710.app690303;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public abstract class MivorioActivity extends AppCompatActivity {

    /**
     * Says whether ads of a network may show. This app links no ad network, and its screens pass
     * "none".
     */
    public static class AdHelper {
        public boolean isEnabled(Context context, String adNetwork) {
            return !"none".equals(adNetwork);
        }
    }

    protected abstract boolean shouldShowAds();
    protected abstract boolean isDetailActivity();
    public abstract String[] getActivityClasses();
    protected abstract String getActivityTitle();
    protected abstract void setContentLayout();

    protected String getScreenName() {
        return getActivityTitle();
    }

    protected int getThemeStyle() {
        return isDetailActivity() ? R.style.DetailOverrides_UnpinnedNoImage : R.style.AppTheme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(getThemeStyle());
        super.onCreate(savedInstanceState);
    }

    protected void setupActivity() {
        setContentLayout();
        setTitle(getActivityTitle());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void reloadAds() {
    }
}
