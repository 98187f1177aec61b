/*
 * Starts an activity from an intent through the given activity, in one static call.
 */
package com.minevan.bubbles.knife.wallpapers;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
