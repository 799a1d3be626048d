/*
 * Delegate backing a Boolean property of AppPreferences with its preferences store, keyed by the
 * property name; reads fall back to the default, writes go through edit() and apply().
 */
package com.soltefen.barry.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PrefBoolean(private val defaultValue: Boolean) : ReadWriteProperty<AppPreferences, Boolean> {
    override fun getValue(thisRef: AppPreferences, property: KProperty<*>): Boolean = thisRef.preferences.getBoolean(property.name, defaultValue)
    override fun setValue(thisRef: AppPreferences, property: KProperty<*>, value: Boolean) = thisRef.preferences.edit().putBoolean(property.name, value).apply()
}
