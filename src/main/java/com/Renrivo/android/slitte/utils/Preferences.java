/*
 * Wraps one private SharedPreferences file behind static typed getters and setters. Each call
 * looks the file up again through prefs(context), so this class keeps no state of its own. Setters
 * write with apply(), which updates the in-memory value at once for later reads and writes to disk
 * asynchronously.
 */
package com.Renrivo.android.slitte.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's preferences ("slitte_preferences").
 */
public class Preferences {

    private static final String NAME = "slitte_preferences";

    /**
     * Every Context of the app reaches the same file, since the name and MODE_PRIVATE are fixed.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns defValue when the key is absent; a key stored under another type makes the typed
     * getter throw ClassCastException.
     */
    public static boolean getPreference(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static int getPreference(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long getPreference(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    /**
     * With a null default, a missing key yields null.
     */
    public static String getPreference(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setPreference(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setPreference(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setPreference(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * A null value removes the key, as putString defines.
     */
    public static void setPreference(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * True for a key of any stored type, so it does not prove that a given typed getter will
     * succeed.
     */
    public static boolean exists(Context context, String key) {
        return prefs(context).contains(key);
    }
}
