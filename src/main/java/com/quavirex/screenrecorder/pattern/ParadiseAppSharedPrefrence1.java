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

    public String getLockType() {
        return preferences.getString("comman", "");
    }

    public void setLockType(String lockType) {
        preferences.edit().putString("comman", lockType).apply();
    }

    public String getPassword() {
        return preferences.getString("password", "");
    }

    public void setPassword(String password) {
        preferences.edit().putString("password", password).apply();
    }
}
