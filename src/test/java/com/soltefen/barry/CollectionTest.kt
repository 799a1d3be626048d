/*
 * Opens single feeds from the main list into CollectionActivity and checks their moments: the
 * stored copy of a feed shown while the server is out of reach, video moments that either play or
 * report that they are still transforming, and text moments without a play mark.
 */
package com.soltefen.barry

import android.content.pm.ActivityInfo
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.soltefen.barry.api.Restful
import com.soltefen.barry.ui.CollectionActivity
import com.soltefen.barry.ui.MainActivity
import com.soltefen.barry.ui.VideoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CollectionTest : ServerTest() {

    /**
     * User 1's feed comes in three pages; each scrollToEnd asks for the next page, and the wait in
     * between keeps the two requests apart, for 3, then at least 6, then 8 feeds.
     */
    private fun openAllPages(): MainActivity {
        val main = openMain(1)
        scrollToEnd(main)
        until { feedCount(main) >= 6 }
        scrollToEnd(main)
        until { feedCount(main) == 8 }
        return main
    }

    /**
     * Tapping the photos is the default; text-only feeds hide that view, so they pass event_text
     * instead.
     */
    private fun openFeed(main: MainActivity, index: Int, view: Int = R.id.photos_layout): CollectionActivity {
        feedRow(main, index).findViewById<View>(view).performClick()
        until { shadowOf(main).peekNextStartedActivity() != null }
        return next(main) as CollectionActivity
    }

    private fun momentRow(collection: CollectionActivity, position: Int): View {
        val recycler = collection.findViewById<RecyclerView>(R.id.recycler_view)
        recycler.scrollToPosition(position)
        until { recycler.findViewHolderForAdapterPosition(position) != null }
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun openFeedShowsItsMomentsThenTheServerCopy() {
        val main = openAllPages()
        val first = openFeed(main, 6)
        until { first.adapter.moments.size == 5 }
        // The server's copy of this feed has been written to preferences under f7.
        assertNotNull(app.pref.preferences.getString("f7", null))

        // the next time the stored copy shows, even with the server out of reach
        app.pref.api = "http://127.0.0.1:1"
        Restful.reload()
        val again = openFeed(main, 6)
        // The moments come from the stored copy, so they are there without waiting.
        assertEquals(5, again.adapter.moments.size)
        assertEquals("Blowing the candles", again.adapter.moments[4].content)
    }

    @Test
    fun videoPlaysOrIsStillTransforming() {
        val collection = openFeed(openAllPages(), 7)
        assertEquals(2, collection.adapter.moments.size)
        momentRow(collection, 0).performClick()
        val video = next(collection) as VideoActivity
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, video.requestedOrientation)
        // The video's URL carries the host of its service, in the same way as the picture URLs
        // that RulesTest checks.
        assertEquals("http://media-a.example/videos/8a.mp4", shadowOf(video.findViewById<VideoView>(R.id.video_view)).videoPath)

        momentRow(collection, 1).performClick()
        // The second moment is still transforming, so tapping it only shows a toast.
        assertEquals(collection.getString(R.string.video_transforming), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun textMomentShowsWithoutPlayMark() {
        val collection = openFeed(openMain(1), 0, R.id.event_text)
        val row = momentRow(collection, 0)
        assertEquals("First steps in the park today", row.findViewById<TextView>(R.id.text).text.toString())
        assertEquals(View.GONE, row.findViewById<View>(R.id.play).visibility)
    }
}
