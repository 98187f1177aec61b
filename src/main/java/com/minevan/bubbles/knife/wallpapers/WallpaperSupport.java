package com.minevan.bubbles.knife.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Finds and opens the device's wallpaper picker.
 */
public final class WallpaperSupport {
    // hasPicker() takes no context, so the application's is kept here by AndromoActivity
    private static Context appContext;

    static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * @return true to always hand the photo to other apps through a chooser
     */
    public static boolean useChooser() {
        return false;
    }

    /**
     * @return whether an activity handles Intent.ACTION_SET_WALLPAPER
     */
    public static boolean hasPicker() {
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(appContext.getPackageManager()) != null;
    }

    public static void openPicker(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
