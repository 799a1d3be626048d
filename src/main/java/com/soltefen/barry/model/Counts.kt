/*
 * Serializable tallies for one item, in which only comments and likes can change; mediaTotal adds
 * pictures and videos but not texts.
 */
package com.soltefen.barry.model

import java.io.Serializable

data class Counts(var comments: Int, var likes: Int,
                  val texts: Int, val pictures: Int, val videos: Int) : Serializable {
    fun mediaTotal() = pictures + videos
}
