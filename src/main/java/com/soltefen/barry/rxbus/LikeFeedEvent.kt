/*
 * Event pairing a Feed with an Int index, the same shape as CommentFeedEvent.
 */
package com.soltefen.barry.rxbus

import com.soltefen.barry.model.Feed

class LikeFeedEvent(val feed: Feed, val index: Int)
