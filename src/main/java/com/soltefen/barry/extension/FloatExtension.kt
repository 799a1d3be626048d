/*
 * Converts Float sizes between pixels and dp using Global.density; values that truncate to -1 or
 * -2 skip scaling.
 */
package com.soltefen.barry.extension

import com.soltefen.barry.util.Global

// -1 and -2 are passed through unchanged
fun Float.pxToDp(): Float
        = if (!intArrayOf(-1, -2).contains(toInt())) this / Global.density else this

fun Float.dpToPx(): Int
        = if (intArrayOf(-1, -2).contains(toInt())) toInt() else (Global.density * this).toInt()
