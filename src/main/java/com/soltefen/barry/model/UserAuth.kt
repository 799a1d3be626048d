/*
 * Immutable bundle pairing an auth token with a user, a list of Baby values and a Config.
 */
package com.soltefen.barry.model

data class UserAuth(
    val auth_token: String,
    val user: User,
    val babies: List<Baby>,
    val config: Config
)
