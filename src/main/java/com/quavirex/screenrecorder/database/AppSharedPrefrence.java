/*
 * Wraps the private "AppSharedPrefrence" preferences file. setVideoFocus stores its string under
 * "video_focus" through apply, which returns before the write reaches disk.
 */
package com.quavirex.screenrecorder.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's general preferences.
 */
public class AppSharedPrefrence {
    private final SharedPreferences preferences;

    public AppSharedPrefrence(Context context) {
        preferences = context.getSharedPreferences("AppSharedPrefrence", Context.MODE_PRIVATE);
    }

    public void setVideoFocus(String videoFocus) {
        preferences.edit().putString("video_focus", videoFocus).apply();
    }
}
