/*
 * Serializable record of one feed entry, with its moments, comments, likes and counts; comments
 * and liked status can change in place.
 */
package com.soltefen.barry.model

import android.content.Context
import com.soltefen.barry.extension.untilNow
import java.io.Serializable
import org.threeten.bp.Instant

data class Feed(val id: String, val event_id: Long, val baby_id: Long, val layout: String,
                val relations: List<String>, val caption: String?,
                val recorded_at: Long, val counts: Counts, var liked: Boolean,
                val moments: List<Moment>, val comments: MutableList<Comment>,
                val likes: List<Like>) : Serializable {
    /**
     * Reads recorded_at as epoch seconds, then passes the resulting Instant and the context to the
     * untilNow extension.
     */
    fun untilNow(context: Context) = Instant.ofEpochSecond(recorded_at).untilNow(context)
}
