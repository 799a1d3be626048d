/*
 * Delegate backing a nullable String property of AppPreferences with its preferences store, keyed
 * by the property name; reads fall back to the default, writes go through edit() and apply().
 */
package com.soltefen.barry.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PrefString(private val defaultValue: String?) : ReadWriteProperty<AppPreferences, String?> {
    override fun getValue(thisRef: AppPreferences, property: KProperty<*>): String?     = thisRef.preferences.getString(property.name, defaultValue)
    override fun setValue(thisRef: AppPreferences, property: KProperty<*>, value: String?) = thisRef.preferences.edit().putString(property.name, value).apply()
}
