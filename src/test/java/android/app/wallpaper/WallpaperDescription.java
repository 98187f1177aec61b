package android.app.wallpaper;

/**
 * Test-only stand-in for the host: Robolectric 4.18.1's WallpaperManager shadow names this API 36
 * class, which SDK 35 lacks. It is empty because nothing here reads it.
 */
public final class WallpaperDescription {
}
