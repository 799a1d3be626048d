/*
 * Error handler for LoginActivity's verification-code request; its body takes no action.
 */
package com.soltefen.barry.ui

import rx.functions.Action1

object VerificationErrorAction : Action1<Throwable> {
    override fun call(it: Throwable?) {

    }
}
