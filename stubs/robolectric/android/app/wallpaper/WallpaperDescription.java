// Stand-in for a class of Android 16 (SDK 36) that Robolectric 4.18.1's WallpaperManager shadow
// names in its method signatures. The test host here runs SDK 35, which lacks it, so WallpaperManager
// can't even load there; this empty class (on the test class path only) lets it load. The app never
// uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
