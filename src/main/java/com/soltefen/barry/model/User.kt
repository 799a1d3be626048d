/*
 * Immutable user record where email, password status and picture may be null, but display name
 * cannot.
 */
package com.soltefen.barry.model

data class User(
    val id: Long,
    val email: String?,
    val verified: Boolean,
    val password_status: String?,
    val profile_picture: String?,
    val display_name: String
)
