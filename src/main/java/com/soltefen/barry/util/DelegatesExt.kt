/*
 * Provides a factory that returns a NotNullSingleValueVar delegate for non-null types.
 */
package com.soltefen.barry.util

import kotlin.properties.ReadWriteProperty

object DelegatesExt {
    fun <T : Any> notNullSingleValue(): ReadWriteProperty<Any?, T> = NotNullSingleValueVar()
}
