package com.soltefen.barry.ui

object MainActivityAdapterClosure2 : () -> FeedAdapter {
    override fun invoke() = FeedAdapter()
}
