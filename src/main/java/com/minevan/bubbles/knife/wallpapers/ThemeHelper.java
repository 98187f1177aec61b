package com.minevan.bubbles.knife.wallpapers;

import android.content.Context;

public final class ThemeHelper {
    /**
     * @return the app's theme, as the manifest sets it
     */
    public static int getThemeId(Context context) {
        return context.getApplicationInfo().theme;
    }
}
