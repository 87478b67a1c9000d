/*
 * Reads and writes string and boolean values under the given keys in one private preferences file
 * named liaofu. Missing keys read as "" or false, never null.
 */
package com.obnotra.apps.wepeers.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved login and the small values the screens keep between starts, in one preferences file.
 */
public class SharedPreferencesHelper {
    /**
     * Every key shares this one file, so two callers that use the same key overwrite each other.
     */
    private static final String PREFS_NAME = "liaofu";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveDataToSharePreferces(Context context, String key, String value) {
        // apply writes to disk in the background, but the new value can be read back at once.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getStringFromSharePreferces(Context context, String key) {
        // A missing key reads as "", so a caller cannot tell an absent value from an empty one.
        return getPreferences(context).getString(key, "");
    }

    public static void removeStringFromSharePreferces(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    public static void saveBooleanToSharePreferces(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanFromSharePreferences(Context context, String key) {
        // A missing key reads as false.
        return getPreferences(context).getBoolean(key, false);
    }
}
