/*
 * Models a serializable baby record with an avatar, and builds a localized age text from its
 * birthday string.
 */
package com.soltefen.barry.model

import android.content.Context
import com.soltefen.barry.R
import java.io.Serializable
import org.threeten.bp.LocalDate

data class Baby (
    val id: Long,
    val user_id: Long,
    val identifier: String,
    val first_name: String,
    val last_name: String,
    val name: String,
    val birthday: String,
    val gender: String,
    val avatar: Avatar,
    val state: String?
) : Serializable {

    fun displayName(): String {
        return name
    }

    fun age(context: Context): String {
        // The birthday must be ISO text such as 2020-03-15, or parse throws; a future date gives
        // negative counts.
        val date = LocalDate.parse(birthday)
        val period = date.until(LocalDate.now())

        val years = context.resources.getQuantityString(R.plurals.years, period.years, period.years)
        val months = context.resources.getQuantityString(R.plurals.months, period.months, period.months)
        val days = context.resources.getQuantityString(R.plurals.days, period.days, period.days)

        // The three parts are joined with nothing added between them, and a zero count still
        // produces its text.
        return "$years$months$days"
    }
}
