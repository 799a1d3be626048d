/*
 * Immutable event wrapping a single Feed, with no other fields.
 */
package com.soltefen.barry.rxbus

import com.soltefen.barry.model.Feed

class ClickFeedEvent(val feed: Feed)
