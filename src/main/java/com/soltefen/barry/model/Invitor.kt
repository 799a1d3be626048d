/*
 * Serializable name-and-relation pair that can show its relation as localized text.
 */
package com.soltefen.barry.model

import android.content.Context
import com.soltefen.barry.util.Global
import java.io.Serializable

data class Invitor(
    val name: String,
    val relation: String
): Serializable {
    fun relationValue(context: Context): String {
        val resId = Global.relationStringRes.get(relation) ?: 0
        // Without a mapped resource id, the raw relation string is returned unchanged.
        return if (resId == 0) relation else context.getString(resId)
    }
}
