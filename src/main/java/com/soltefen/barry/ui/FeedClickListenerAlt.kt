package com.soltefen.barry.ui

import android.view.View
import com.soltefen.barry.model.Feed
import com.soltefen.barry.rxbus.ClickFeedEvent
import com.soltefen.barry.rxbus.RxBus

class FeedClickListenerAlt(
        private val feed: Feed
) : View.OnClickListener {

    /**
     * The event carries only the feed, with no list position.
     */
    override fun onClick(it: View) = RxBus.send(ClickFeedEvent(feed))
}
