/*
 * Immutable data class carrying four strings, compared and copied by value.
 */
package com.soltefen.barry.model

data class Hello(
    val api: String,
    val token: String,
    val log: String,
    val area: String
)
