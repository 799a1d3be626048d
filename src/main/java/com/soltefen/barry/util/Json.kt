/*
 * Supplies a Gson instance, building a new default one on each call.
 */
package com.soltefen.barry.util

import com.google.gson.Gson

object Json {
    fun gson(): Gson {
        return Gson()
    }
}
