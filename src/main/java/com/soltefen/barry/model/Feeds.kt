package com.soltefen.barry.model

/**
 * @property feeds list of Feed
 */

data class Feeds(
    val feeds: List<Feed>,
    val next: Boolean,
    val next_max: Long?
)
