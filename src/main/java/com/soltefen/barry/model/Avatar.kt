/*
 * Holds two nullable strings, original and rounded; either may be missing.
 */
package com.soltefen.barry.model

data class Avatar(
    val original: String?,
    val rounded: String?
)
