package com.jalvifen.mydrum.util

import android.content.Context

/**
 * Keeps the chosen kit's thumbnail path under the "username" key. Fragment callers pass a nullable
 * Context, so a null one stores nothing and reads the default.
 */
class SharedPreferencesStringDemo(context: Context?) {
    private val prefs = context?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun saveKitPath(kitPath: String) {
        prefs?.edit()?.putString(KEY_USERNAME, kitPath)?.apply()
    }

    fun getKitPath(): String {
        return prefs?.getString(KEY_USERNAME, DEFAULT_KIT_PATH) ?: DEFAULT_KIT_PATH
    }

    companion object {
        private const val PREFS_NAME = "string_prefs"
        private const val KEY_USERNAME = "username"
        private const val DEFAULT_KIT_PATH = "Guest"
    }
}
