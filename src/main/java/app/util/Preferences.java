/*
 * Thin wrappers over the default SharedPreferences: every read and write looks the shared instance
 * up again from the given context, so callers keep no handle between calls.
 */
package app.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default SharedPreferences. Missing strings read as null, missing ints as 0.
 */
public final class Preferences {

    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static int getInt(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static void putString(Context context, String key, String value) {
        // apply commits to memory at once and writes to disk in the background, so a getString
        // right after already sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
