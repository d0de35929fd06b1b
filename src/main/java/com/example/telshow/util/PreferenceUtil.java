/*
 * Each method fetches the same private preferences file by name through the passed context. Reads
 * supply a default, and each write stores one key and commits it at once.
 */
package com.example.telshow.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's single SharedPreferences file. Writes use commit(), so a read right
 * after a write sees the new value.
 */
public class PreferenceUtil {
    private static final String NAME = "telshow_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is missing.
     */
    public static String getString(Context context, String key) {
        // A missing key and a stored empty string therefore read the same.
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // commit() writes synchronously on the calling thread; its success result is discarded.
        prefs(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }
}
