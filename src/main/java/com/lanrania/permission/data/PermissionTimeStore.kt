/*
 * Stores one epoch-millisecond timestamp per key in a private SharedPreferences file. apply writes
 * asynchronously, and getLastTime returns 0 for keys never saved, which compares as the oldest
 * possible time.
 */
package com.lanrania.permission.data

import android.content.Context

/** The time of the last denial under each request key, kept across starts. */
object PermissionTimeStore {

    private const val PREFS_NAME = "permission_time_store"

    fun saveCurrentTime(context: Context, key: String) {
        prefs(context).edit().putLong(key, System.currentTimeMillis()).apply()
    }

    /** 0 when the key was never denied. */
    fun getLastTime(context: Context, key: String): Long = prefs(context).getLong(key, 0L)

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
