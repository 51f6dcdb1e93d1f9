/*
 * Reads and writes ints and strings in the private preferences file named settings. Each call
 * looks the file up again through the given context, so the helper itself holds no state. Writes
 * use apply, which updates memory at once and saves to disk in the background. get, put, getValue
 * and setValue only forward to the string and int methods.
 */
package app.util

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's stored settings and flags, all in one preferences file. An unset int reads 0 and an
 * unset string reads "".
 */
class PrefsHelper {

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    fun getInt(context: Context, key: String): Int = prefs(context).getInt(key, 0)

    fun putInt(context: Context, key: String, value: Int) = prefs(context).edit().putInt(key, value).apply()

    fun getString(context: Context, key: String): String = prefs(context).getString(key, "") ?: ""

    fun putString(context: Context, key: String, value: String) = prefs(context).edit().putString(key, value).apply()

    fun get(context: Context, key: String): String = getString(context, key)

    fun put(context: Context, key: String, value: String) = putString(context, key, value)

    fun getValue(context: Context, key: String): Int = getInt(context, key)

    fun setValue(context: Context, key: String, value: Int) = putInt(context, key, value)
}
