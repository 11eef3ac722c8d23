package com.app.artbookapp.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings, all in one SharedPreferences file, read and written through the operators
 * below: getValue's stored type follows its default, e.g. getValue(context, PREF_ROLE, 0) reads an
 * Int.
 */
object Pref {

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("artbook_pref", Context.MODE_PRIVATE)

    fun setValue(context: Context, key: String, value: Any?) {
        prefs(context)[key] = value
    }

    fun <T> getValue(context: Context, key: String, defaultValue: T): T? = prefs(context).get(key, defaultValue)

    fun clearAll(context: Context) {
        prefs(context).edit { it.clear() }
    }
}

/**
 * Null also matches `is String?`, so setting null goes through putString; Boolean and any other
 * type throw here, though get() reads Boolean.
 */
@Throws(UnsupportedOperationException::class)
operator fun SharedPreferences.set(key: String, value: Any?) {
    when (value) {
        is String? -> edit { it.putString(key, value) }
        is Int -> edit { it.putInt(key, value) }
        is Float -> edit { it.putFloat(key, value) }
        is Long -> edit { it.putLong(key, value) }
        else -> throw UnsupportedOperationException("No implementation")
    }
}

// The stored type is chosen from the runtime type of defaultValue; a null default is not supported.
@Throws(UnsupportedOperationException::class)
public fun <T> SharedPreferences.get(key: String, defaultValue: T? = null): T? {

    val res: Any? = when (defaultValue) {
        is String -> getString(key, defaultValue as? String)
        is Int -> getInt(key, defaultValue as? Int ?: -1)
        is Boolean -> getBoolean(key, defaultValue as? Boolean ?: false)
        is Float -> getFloat(key, defaultValue as? Float ?: -1f)
        is Long -> getLong(key, defaultValue as? Long ?: -1)
        else -> throw UnsupportedOperationException("No implementation")
    }
    // T is erased, so a mismatched T fails where the caller uses the value, not here.
    @Suppress("UNCHECKED_CAST")
    return res as T

}

/**
 * apply() commits in memory at once and writes to disk asynchronously.
 */
private inline fun SharedPreferences.edit(task: (SharedPreferences.Editor) -> Unit) {
    edit().also {
        task(it)
    }.apply()
}
