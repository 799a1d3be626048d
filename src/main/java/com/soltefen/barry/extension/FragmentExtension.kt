package com.soltefen.barry.extension

import android.support.v4.app.Fragment
import android.view.View

// The support library's Fragment has no requireView(); its view lives from onCreateView to onDestroyView
fun Fragment.requireView(): View
        = view ?: throw IllegalStateException("Fragment $this has no view")
