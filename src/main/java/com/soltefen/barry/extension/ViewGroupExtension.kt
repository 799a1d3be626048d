/*
 * Inflates a layout with this group as parent for layout params, attaching only on request.
 */
package com.soltefen.barry.extension

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean = false): View = LayoutInflater.from(context)
        .inflate(layoutId, this, attachToRoot)
