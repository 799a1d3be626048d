/*
 * Posts a LikeFeedEvent to the event bus when the like control is clicked. The event carries the
 * feed and its list index.
 */
package com.soltefen.barry.ui

import android.view.View
import com.soltefen.barry.model.Feed
import com.soltefen.barry.rxbus.LikeFeedEvent
import com.soltefen.barry.rxbus.RxBus

class FeedLikeClickListener(
        private val feed: Feed,
        private val holder: FeedAdapter.MainViewHolder,
        private val feedIndex: Int,
        private val feedRef: Feed) : View.OnClickListener {

    override fun onClick(it: View) {
        RxBus.send(LikeFeedEvent(feed, feedIndex));
    }
}
