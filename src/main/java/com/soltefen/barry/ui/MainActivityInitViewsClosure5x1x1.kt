package com.soltefen.barry.ui

import rx.functions.Action1

object MainActivityInitViewsClosure5x1x1 : Action1<Void?> {
    override fun call(it: Void?) {
        // Nothing to do.
    }
}
