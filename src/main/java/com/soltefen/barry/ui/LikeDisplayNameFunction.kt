/*
 * Maps a Like to its display_name wherever a (Like) -> String function is accepted.
 */
package com.soltefen.barry.ui

import com.soltefen.barry.model.Like

object LikeDisplayNameFunction : (Like) -> String {
    override fun invoke(it: Like) = it.display_name;
}
