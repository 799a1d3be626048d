/*
 * Formats the time from this Instant to now as a localized plural string, choosing hours, days,
 * 30-day months or years.
 */
package com.soltefen.barry.extension

import android.content.Context

import com.soltefen.barry.R

import org.threeten.bp.Instant
import org.threeten.bp.temporal.ChronoUnit

fun Instant.untilNow(context: Context): String
        = run {
            val now = Instant.now()
            // until truncates toward zero, and a future instant yields a negative count that takes
            // the hours branch.
            val hours = until(now, ChronoUnit.HOURS).toInt()

            if (hours < 24) {
                context.resources.getQuantityString(R.plurals.hours_ago, hours, hours)
            } else {
                val days = until(now, ChronoUnit.DAYS).toInt()
                if (days < 31) {
                    context.resources.getQuantityString(R.plurals.days_ago, days, days)
                } else {
                    // Months are 30-day blocks: 45 days gives 1 month, while 365 days gives 12 and
                    // falls through to years.
                    val months = days / 30
                    if (months < 12) {
                        context.resources.getQuantityString(R.plurals.months_ago, months, months)
                    } else {
                        val years = months / 12
                        context.resources.getQuantityString(R.plurals.years_ago, years, years)
                    }
                }
            }
        }
