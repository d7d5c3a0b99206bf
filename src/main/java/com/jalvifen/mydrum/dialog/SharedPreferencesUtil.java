/*
 * Stores boolean flags in the app-private "share_data" preferences file; both methods open that
 * file by name on each call, so they read and write the same store.
 */
package com.jalvifen.mydrum.dialog;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Boolean flags kept in one SharedPreferences file.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "share_data";

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // apply() saves in the background, but a getBoolean call right after already sees the new
        // value.
        sp.edit().putBoolean(key, value).apply();
    }
}
