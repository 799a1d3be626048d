/*
 * Bundles one comment's fields into an immutable value, where only the profile picture and reply
 * name may be null, and Serializable lets instances pass through Java object streams.
 */
package com.soltefen.barry.model

import java.io.Serializable

data class Comment(
    val id: Long,
    val user_id: Long,
    val type: String,
    val content: String,
    val anonymous: Boolean,
    val display_name: String,
    val profile_picture: String?,
    val created_at: String,
    val reply_name: String?
) : Serializable
