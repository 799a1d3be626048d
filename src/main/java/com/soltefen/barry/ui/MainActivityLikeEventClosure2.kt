package com.soltefen.barry.ui

import rx.functions.Action1

object MainActivityLikeEventClosure2 : Action1<Throwable> {
    override fun call(error: Throwable?) {
        // Errors are ignored.
    }
}
