/*
 * Carries an error's message, type string and integer code as one value.
 */
package com.soltefen.barry.model

data class ApiError(
    val error: String,
    val type: String,
    val code: Int
)
