/*
 * Exposes app settings as properties stored in the default shared preferences, with every read and
 * write going through a PreferenceDelegates delegate.
 */
package com.soltefen.barry.util

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.soltefen.barry.R

class AppPreferences(private val context: Context) {
    val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * This is the only string property whose delegate is given an argument, the api string
     * resource.
     */
    var api: String? by PreferenceDelegates.string(context.getString(R.string.api))
    var authToken: String? by PreferenceDelegates.string()
    var userAuth: String? by PreferenceDelegates.string()
    var feeds: String? by PreferenceDelegates.string()

    var showScanTip: Boolean by PreferenceDelegates.boolean(true)
}
