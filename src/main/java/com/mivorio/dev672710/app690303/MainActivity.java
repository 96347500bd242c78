/*
 * The launcher: the root dashboard listing the app's galleries.
 */
package com.mivorio.dev672710.app690303;

public class MainActivity extends DashboardActivity {
    /**
     * One AdHelper serves every instance; it holds no state.
     */
    private static MivorioActivity.AdHelper helper = new MivorioActivity.AdHelper();

    @Override
    protected boolean isRootScreen() {
        return true;
    }

    @Override
    protected boolean showsContentAd() {
        return true;
    }

    @Override
    protected boolean shouldShowAds() {
        // AdHelper.isEnabled returns false for "none", so this is always false and
        // AdBannerLoader.loadBanner collapses any layout it is given for this screen.
        return helper.isEnabled(this, "none");
    }

    @Override
    protected boolean isDetailActivity() {
        // False makes getThemeStyle pick R.style.AppTheme rather than the detail style.
        return false;
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.app_name);
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.dashboard_main);
    }
}
