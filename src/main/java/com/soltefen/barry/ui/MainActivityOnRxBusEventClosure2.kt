package com.soltefen.barry.ui

import rx.functions.Action1

object MainActivityOnRxBusEventClosure2 : Action1<Throwable> {
    override fun call(t: Throwable?) {
        // Errors are ignored.
    }
}
