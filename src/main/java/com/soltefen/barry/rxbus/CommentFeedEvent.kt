/*
 * Event pairing a Feed with an Int index; both are read-only.
 */
package com.soltefen.barry.rxbus

import com.soltefen.barry.model.Feed

class CommentFeedEvent(val feed: Feed, val index: Int)
