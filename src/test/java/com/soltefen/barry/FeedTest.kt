/*
 * Exercises the main feed against the stub server: the stored first page, paging, pull to refresh,
 * row layout by photo count and shape, likes, the comment bar, a failed page and the scan prompt.
 * Rows are read through the adapter's view types: type 1 marks a feed's main row and its comments
 * follow it. notifiedRowTypes checks that each change to the list came with matching
 * notifications.
 */
package com.soltefen.barry

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.soltefen.barry.api.Restful
import com.soltefen.barry.ui.MainActivity
import com.soltefen.barry.ui.MyBabiesActivity
import com.soltefen.barry.ui.SettingsActivity
import com.soltefen.barry.util.Global
import com.soltefen.barry.widget.ImeBackEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import server.SeedComment

class FeedTest : ServerTest() {

    @Test
    fun feedShowsCacheThenServerPagesAndRefreshes() {
        val opened = openMain(1)
        // User 1's first page holds three feeds.
        assertEquals(3, feedCount(opened))
        // the next start shows the stored first page, even with the server out of reach
        app.pref.api = "http://127.0.0.1:1"
        Restful.reload()
        // A new activity shows the stored first page while no request can reach the server.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(3, feedCount(again))
        app.pref.api = server.base
        Restful.reload()

        // These types follow the adapter's notifications from here on; after each page they must
        // equal the real types, or the rows changed without the list being told.
        val notified = notifiedRowTypes(opened.adapter)
        scrollToEnd(opened)
        until { feedCount(opened) >= 6 }
        assertEquals(rowTypes(opened.adapter), notified)
        scrollToEnd(opened)
        until { feedCount(opened) == 8 }
        assertEquals(rowTypes(opened.adapter), notified)

        // a comment made elsewhere shows after pull to refresh, and the list starts again at the newest page
        server.data.feeds[0].comments.add(SeedComment(2, "Refreshed", "2025-12-07T00:00:00Z"))
        val swipe = opened.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)
        // SwipeRefreshLayout has no getter for its listener, so the test reads the private
        // mListener field and calls it as the end of a pull gesture would.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        listener.onRefresh()
        // The refresh drops the later pages, so the count falls from 8 back to 3.
        until { feedCount(opened) == 3 }
        // Feed 0 had one comment, so the new one makes the count 2.
        assertEquals("Comment 2", feedRow(opened, 0).findViewById<TextView>(R.id.event_comment).text.toString())
    }

    @Test
    fun feedLaysOutFeedsAndHeader() {
        val main = openMain(1)
        val recycler = main.findViewById<RecyclerView>(R.id.recycler_view)
        recycler.scrollToPosition(0)
        // The header at position 0 holds one avatar per baby, four for user 1; tapping the fourth
        // starts MyBabiesActivity.
        until { recycler.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<LinearLayout>(R.id.avatars_layout)?.childCount == 4 }
        val header = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        header.findViewById<LinearLayout>(R.id.avatars_layout).getChildAt(3).performClick()
        until { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(MyBabiesActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        header.findViewById<View>(R.id.setting).performClick()
        until { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(SettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        val text = feedRow(main, 0)
        assertEquals(View.GONE, text.findViewById<View>(R.id.photos_layout).visibility)
        assertEquals("First steps in the park today", text.findViewById<TextView>(R.id.event_text).text.toString())
        // The relative time after the separator varies, so only the start of the author line is
        // compared.
        assertTrue(text.findViewById<TextView>(R.id.event_author).text.startsWith("Xiao Ming's Dad · "))
        assertEquals("Chen Jie", text.findViewById<TextView>(R.id.liked_by).text.toString())

        // Expected heights come from Global.width; e.g. at 720 px one landscape gives 480, two
        // portraits (720 * 5 / 8) give 450, and three landscapes give the full 720.
        val width = Global.width
        fun photosHeight(index: Int) = feedRow(main, index).findViewById<View>(R.id.photos_layout).layoutParams.height
        assertEquals(width * 2 / 3, photosHeight(1))                       // one landscape
        assertEquals(View.GONE, feedRow(main, 1).findViewById<View>(R.id.image_2).visibility)
        assertEquals((width * 5f / 8).toInt(), photosHeight(2))            // two portraits
        assertEquals("Lin Wei, Chen Jie", feedRow(main, 2).findViewById<TextView>(R.id.liked_by).text.toString())
        // A feed's comments are rows right after its main row, so +1 is its first comment.
        val firstComment = recycler.getChildAdapterPosition(feedRow(main, 2)) + 1
        recycler.scrollToPosition(firstComment)
        until { recycler.findViewHolderForAdapterPosition(firstComment) != null }
        val comment = recycler.findViewHolderForAdapterPosition(firstComment)!!.itemView
        // Author and text are separate views; the author view carries the ": " separator.
        assertEquals("Lin Wei: Cute", comment.findViewById<TextView>(R.id.comment_author).text.toString() + comment.findViewById<TextView>(R.id.comment_text).text)

        scrollToEnd(main)
        until { feedCount(main) >= 6 }
        assertEquals(width, photosHeight(3))                               // three landscapes
        assertEquals((width * 5f / 8).toInt(), photosHeight(4))            // a portrait and a landscape
        assertEquals(width * 2 / 3, photosHeight(5))                       // three of mixed shapes
    }

    @Test
    fun likeAndUnlike() {
        val main = openMain(1)
        feedRow(main, 1).findViewById<View>(R.id.like_layout).performClick()
        // The label updates from the app's own state; the server's record is checked separately
        // because the request may finish later.
        until { feedRow(main, 1).findViewById<TextView>(R.id.event_like).text.toString() == "Like 1" }
        val icon = feedRow(main, 1).findViewById<ImageView>(R.id.icon_like)
        assertEquals(R.drawable.icon_liked, shadowOf(icon.drawable).createdFromResId)
        // The like is stored on the server as user 1's id.
        until { server.data.feeds[1].likes == listOf(1L) }

        feedRow(main, 1).findViewById<View>(R.id.like_layout).performClick()
        until { feedRow(main, 1).findViewById<TextView>(R.id.event_like).text.toString() == "Like 0" }
        until { server.data.feeds[1].likes.isEmpty() }
    }

    @Test
    fun commentSendsOrCloses() {
        val main = openMain(1)
        val input = main.findViewById<View>(R.id.comment_input_layout)
        val edit = main.findViewById<ImeBackEditText>(R.id.comment_edit_text)
        feedRow(main, 0).findViewById<View>(R.id.comment_layout).performClick()
        until { input.visibility == View.VISIBLE }
        edit.setText("Lovely")
        // Sending must add the comment row with a matching notification.
        val notified = notifiedRowTypes(main.adapter)
        main.findViewById<View>(R.id.send).performClick()
        assertEquals(rowTypes(main.adapter), notified)
        // The bar hides on send, before any reply from the server.
        assertEquals(View.GONE, input.visibility)
        until { feedRow(main, 0).findViewById<TextView>(R.id.event_comment).text.toString() == "Comment 2" }
        val recycler = main.findViewById<RecyclerView>(R.id.recycler_view)
        // +2 because the new comment follows the feed's existing one.
        val position = recycler.getChildAdapterPosition(feedRow(main, 0)) + 2
        until { recycler.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(R.id.comment_text) != null }
        val row = recycler.findViewHolderForAdapterPosition(position)!!.itemView
        assertEquals("Me: Lovely", row.findViewById<TextView>(R.id.comment_author).text.toString() + row.findViewById<TextView>(R.id.comment_text).text)
        // The server keeps comments in the order they were posted.
        until { server.data.feeds[0].comments.map { it.content } == listOf("So proud", "Lovely") }

        // the keyboard's back key, or a tap on the mask, closes the bar and posts nothing
        feedRow(main, 0).findViewById<View>(R.id.comment_layout).performClick()
        until { input.visibility == View.VISIBLE }
        // Calls onKeyPreIme as the keyboard would on releasing back, which reaches the listener
        // that closes the bar.
        edit.onKeyPreIme(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals(View.GONE, input.visibility)
        feedRow(main, 0).findViewById<View>(R.id.comment_layout).performClick()
        until { input.visibility == View.VISIBLE }
        main.findViewById<View>(R.id.mask_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals(View.GONE, input.visibility)
        edit.setText("Not sent")
        main.findViewById<View>(R.id.send).performClick()
        // feedRow runs the looper once more before the server's comments are counted.
        feedRow(main, 0)
        assertEquals(2, server.data.feeds[0].comments.size)
    }

    @Test
    fun failedPageIsRetried() {
        val main = openMain(1)
        app.pref.api = "http://127.0.0.1:1"
        Restful.reload()
        scrollToEnd(main)
        // Waits until the last row's type is no longer 3 after the failed request; the list keeps
        // its three feeds.
        until { main.adapter.getItemViewType(main.adapter.itemCount - 1) != 3 }
        assertEquals(3, feedCount(main))
        // the list's own layout may ask again while the server is still out of reach
        Thread.sleep(500)
        shadowOf(android.os.Looper.getMainLooper()).idle()

        app.pref.api = server.base
        Restful.reload()
        // A new scroll to the end asks again and now gets the second page.
        scrollToEnd(main)
        until { feedCount(main) >= 6 }
    }

    @Test
    fun noFeedShowsScanPrompt() {
        val main = openMain(3)
        // User 3 follows no baby, so the feed is empty and shows the scan prompt.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.layout_scan).visibility)
        main.findViewById<View>(R.id.scan_qr_code).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MyBabiesActivity::class.java.name, intent.component!!.className)
        // The prompt opens the baby list with scan set to true, the path that BabiesTest follows
        // into the scan tip.
        assertTrue(intent.getBooleanExtra("scan", false))
    }
}
