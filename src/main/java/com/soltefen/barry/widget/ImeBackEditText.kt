/*
 * Sees keys before the input method consumes them, so the single listener set with
 * setOnImeBackClick hears the back press that closes the keyboard.
 */
package com.soltefen.barry.widget

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet
import android.view.KeyEvent

// An EditText that reports the back key that closes the soft keyboard
class ImeBackEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    private var onImeBackClick: (() -> Unit)? = null

    fun setOnImeBackClick(listener: () -> Unit) {
        onImeBackClick = listener
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the release of back fires the listener, once per press, and the event still goes to
        // the superclass for its normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) onImeBackClick?.invoke()
        return super.onKeyPreIme(keyCode, event)
    }
}
