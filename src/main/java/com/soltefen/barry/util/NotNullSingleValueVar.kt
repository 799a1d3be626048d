/*
 * Property delegate that accepts one assignment: reading before a value is stored, or assigning
 * again, throws IllegalStateException naming the property.
 */
package com.soltefen.barry.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class NotNullSingleValueVar<T> : ReadWriteProperty<Any?, T> {
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T
            = value ?: throw IllegalStateException("${property.name} not initialized")

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // Assigning null leaves the slot empty, so a later assignment still succeeds.
        if (this.value == null) this.value = value
        else throw IllegalStateException("${property.name} already initialized")
    }
}
