package android.app.wallpaper;

/** Test-only: Robolectric's wallpaper shadow names this SDK 36 class, missing from SDK 35. */
public class WallpaperDescription {
}
