/*
 * Holds one private shared-preferences file in a static field; setPreferenceContext must run
 * before either accessor. The accessors read and write strings by key, and writes are applied
 * asynchronously.
 */
package com.lanlatia.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferencesUtils {

    private static SharedPreferences preferences;

    public static void setPreferenceContext(Context c) {
        preferences = c.getSharedPreferences("bau_prefs", Context.MODE_PRIVATE);
    }

    public static String getStringSinglePrefs(String key, String def) {
        return preferences.getString(key, def);
    }

    public static void setStringSinglePref(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
