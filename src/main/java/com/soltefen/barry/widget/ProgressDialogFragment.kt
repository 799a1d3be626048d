/*
 * Wraps an indeterminate ProgressDialog in a DialogFragment. The message is kept in the arguments
 * bundle, so it is shown again after the fragment is recreated.
 */
package com.soltefen.barry.widget

import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.support.v4.app.DialogFragment

class ProgressDialogFragment : DialogFragment() {

    private var message: CharSequence? = null

    companion object Factory {
        /**
         * A null message is stored as is and then passed unchanged to setMessage.
         */
        fun instance(message: CharSequence?): ProgressDialogFragment {
            val fragment = ProgressDialogFragment()
            val arguments = Bundle()
            arguments.putCharSequence("message", message)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        message = arguments.getCharSequence("message")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = ProgressDialog(context)
        // The dialog shows a spinner with no progress value, so callers only show and dismiss the
        // fragment.
        dialog.isIndeterminate = true
        dialog.setMessage(message)
        return dialog
    }
}
