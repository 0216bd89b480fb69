package com.dorbetia.publib.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in one private preferences file of the application.
 */
public class PreferenceUtil {
    private static final String PREFS_NAME = "publib_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    /**
     * Written with commit, so a value saved just before the process ends is not lost.
     */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }
}
