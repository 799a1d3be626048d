package com.soltefen.barry.extension

import com.soltefen.barry.util.Global

// -1 and -2 are passed through unchanged
fun Int.dpToPx(): Int
        = if (!intArrayOf(-1, -2).contains(this)) (this * Global.density).toInt() else this
