package com.soltefen.barry.ui

object MainActivityAdapterClosure : (MainActivity) -> FeedAdapter {
    override fun invoke(activity: MainActivity) = activity.adapter
}
