/*
 * Checks for eleven digits starting with 1, rejecting empty strings.
 */
package com.soltefen.barry.extension

fun String.isPhoneNumber(): Boolean
        = !isNullOrEmpty() && matches(Regex("^1\\d{10}$"))
