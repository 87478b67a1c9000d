package com.obnotra.apps.wepeers.common.applib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the chat user name of the account that is logged in. init must run first, which the
 * application does when it starts.
 */
public class HXPreferenceUtils {
    private static final String KEY_PREFERENCE_NAME = "preference_name";
    private static HXPreferenceUtils instance;
    private final SharedPreferences preferences;

    private HXPreferenceUtils(Context context) {
        preferences = context.getSharedPreferences("hx_preferences", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new HXPreferenceUtils(context.getApplicationContext());
    }

    public static HXPreferenceUtils getInstance() {
        return instance;
    }

    public void setPreferenceName(String name) {
        preferences.edit().putString(KEY_PREFERENCE_NAME, name).apply();
    }

    public String getPreferenceName() {
        return preferences.getString(KEY_PREFERENCE_NAME, "");
    }
}
