package com.telrarex.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in the app's shared preferences; an unset key reads as "".
 */
public class Prefs {
    private final SharedPreferences preferences;

    public Prefs(Context context) {
        preferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        return preferences.getString(key, "");
    }

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
