/*
 * Process-wide event bus with two serialized channels, so sends from several threads reach
 * observers one at a time. Events passed to send reach only current subscribers, while sendSticky
 * also replays the latest event to later subscribers.
 */
package com.soltefen.barry.rxbus

import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.ReplaySubject
import rx.subjects.SerializedSubject

object RxBus {
    private var bus = SerializedSubject(PublishSubject.create<Any>())
    // Replays the most recent event to new subscribers
    private var stickyBus = SerializedSubject(ReplaySubject.create<Any>(1))

    fun send(event: Any) {
        bus.onNext(event)
    }

    fun sendSticky(event: Any) {
        stickyBus.onNext(event)
    }

    fun toObserverable(): Observable<Any> {
        return bus
    }

    fun toStickyObserverable(): Observable<Any> {
        return stickyBus
    }

    fun hasObservers(): Boolean {
        return bus.hasObservers()
    }

    fun hasStickyObservers(): Boolean {
        return stickyBus.hasObservers()
    }
}
