/*
 * Factory functions for the preference delegates, so AppPreferences properties get defaults of
 * null or false unless given one.
 */
package com.soltefen.barry.util

import kotlin.properties.ReadWriteProperty

object PreferenceDelegates {
    fun string(defaultValue: String? = null): ReadWriteProperty<AppPreferences, String?> = PrefString(defaultValue)
    fun boolean(defaultValue: Boolean = false): ReadWriteProperty<AppPreferences, Boolean> = PrefBoolean(defaultValue)
}
