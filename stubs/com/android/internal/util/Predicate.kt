// Stand-in for the framework interface com.android.internal.util.Predicate, which Android 9 and
// newer (the Robolectric host among them) no longer ship; Fresco 0.9.0 needs it to start.
package com.android.internal.util

interface Predicate<T> {
    fun apply(t: T): Boolean
}
