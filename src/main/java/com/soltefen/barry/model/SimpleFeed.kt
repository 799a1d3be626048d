/*
 * Pairs one baby_id with its list of Moment entries.
 */
package com.soltefen.barry.model

data class SimpleFeed(val baby_id: Long, val moments: List<Moment>)
