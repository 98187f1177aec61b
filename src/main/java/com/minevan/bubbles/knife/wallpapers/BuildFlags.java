/*
 * Reports the wallpaper feature as enabled: the flag is fixed at false.
 */
package com.minevan.bubbles.knife.wallpapers;

public final class BuildFlags {
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
