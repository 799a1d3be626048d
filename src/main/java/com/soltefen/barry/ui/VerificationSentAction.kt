/*
 * Success handler for LoginActivity's verification-code request; the Void result goes unused.
 */
package com.soltefen.barry.ui

import rx.functions.Action1

object VerificationSentAction : Action1<Void> {
    override fun call(it: Void?) {

    }
}
