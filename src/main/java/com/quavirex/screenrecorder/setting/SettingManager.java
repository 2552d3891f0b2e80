/*
 * Static helpers that read and write the countdown in the private "Settings" preferences file; the
 * class holds no state of its own.
 */
package com.quavirex.screenrecorder.setting;

import android.content.Context;

/**
 * The recording settings: the countdown before recording, in whole seconds.
 */
public class SettingManager {
    private static final String PREFS = "Settings";
    private static final String COUNTDOWN = "countdown";

    public static int getCountdown(Context context) {
        // Gives 3 seconds until a value has been saved; setCountdown stores any int it is given.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(COUNTDOWN, 3);
    }

    public static void setCountdown(Context context, int seconds) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(COUNTDOWN, seconds).apply();
    }
}
