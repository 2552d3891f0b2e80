package com.quavirex.screenrecorder.pattern;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lock settings: the lock type ("PAttern" while the lock is on, "" until set) and its
 * password.
 */
public class ParadiseAppSharedPrefrence1 {
    private final SharedPreferences preferences;

    public ParadiseAppSharedPrefrence1(Context context) {
        preferences = context.getSharedPreferences("ParadiseLock", Context.MODE_PRIVATE);
    }

    public String getComman() {
        return preferences.getString("comman", "");
    }

    public void setComman(String comman) {
        preferences.edit().putString("comman", comman).apply();
    }

    public String getPassword() {
        return preferences.getString("password", "");
    }

    public void setPassword(String password) {
        preferences.edit().putString("password", password).apply();
    }
}
