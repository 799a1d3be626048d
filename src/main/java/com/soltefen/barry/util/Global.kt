/*
 * Holds process-wide app state: screen metrics set by other code, the signed-in session (token,
 * user, babies) and a relation-key-to-string-resource lookup. setUserAuth replaces all three
 * session fields at once, and clearData empties them; babyWithId searches whichever baby list is
 * current.
 */
package com.soltefen.barry.util

import com.soltefen.barry.R
import com.soltefen.barry.model.Baby
import com.soltefen.barry.model.User
import com.soltefen.barry.model.UserAuth

object Global {
    var width: Int = 0
    var height: Int = 0
    var density = 0f

    // Scales the given size to the screen width, keeping its aspect ratio
    fun fitScreenWidthSize(originWidth: Int, originHeight: Int): Pair<Int, Int> {
        // Needs width set first; e.g. width 1080 with origin 540x300 gives 1080x600.
        return Pair(width, (width / originWidth.toFloat() * originHeight).toInt())
    }

    val relationStringRes = mapOf(
            "dad" to R.string.dad,
            "mom" to R.string.mom,
            "grandpa" to R.string.grandpa,
            "grandma" to R.string.grandma,
            "guardian" to R.string.guardian,
            "parents" to R.string.parents,
            "guest" to R.string.guest,
            "anonymous" to R.string.anonymous,
            "me" to R.string.me,
            "you" to R.string.you
    )

    fun babyWithId(babyId: Long): Baby? {
        return babies.firstOrNull { it.id == babyId }
    }

    var authToken: String? = null
    var user: User? = null
    var babies: MutableList<Baby> = arrayListOf()

    fun setUserAuth(userAuth: UserAuth) {
        authToken = userAuth.auth_token
        user = userAuth.user
        // Copies into a new list, so later changes here leave userAuth.babies untouched.
        babies = ArrayList(userAuth.babies)
    }

    fun clearData() {
        authToken = null
        user = null
        babies.clear()
    }
}
