package com.minevan.bubbles.knife.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which is not rebuilt here: it loads and shows no ad, and leaves
 * the ad layout empty.
 */
public final class AdLoader {
    public static void load(Activity activity, LinearLayout adLayout) {
    }
}
