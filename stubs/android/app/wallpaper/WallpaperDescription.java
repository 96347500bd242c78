// Stand-in: Robolectric 4.18.1's WallpaperManager shadow names this Android SDK 36 class, which the
// SDK 35 runtime lacks. An empty class on the test class path lets WallpaperManager load.
package android.app.wallpaper;

public final class WallpaperDescription {}
