/*
 * Serializable record of a like: its user, type, anonymity, display name and timestamp.
 */
package com.soltefen.barry.model

import java.io.Serializable

data class Like(val id: Long, val user_id: Long, val type: String, val anonymous: Boolean, val display_name: String, val profile_picture: String?, val created_at: String) : Serializable
