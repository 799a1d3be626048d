package com.soltefen.barry.ui

import rx.functions.Action1

object MainActivityDislikeEventClosure : Action1<Void?> {
    override fun call(it: Void?) {
        // Nothing to do.
    }
}
