/*
 * Shows an AlertDialog whose message, cancel option and confirm id come from the arguments Bundle
 * that Factory.instance fills, so the dialog can be rebuilt from them when the fragment is
 * recreated. With showCancel true, OK posts a ConfirmEvent carrying confirmId on RxBus for whoever
 * listens for it. With showCancel false the dialog is a plain alert whose OK only closes it.
 */
package com.soltefen.barry.widget

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

import com.soltefen.barry.R
import com.soltefen.barry.rxbus.ConfirmEvent
import com.soltefen.barry.rxbus.RxBus

class ConfirmDialogFragment : DialogFragment() {

    companion object Factory {
        /**
         * The keys written here are the ones onCreateDialog reads back, so a renamed key must
         * change in both places.
         */
        fun instance(message: CharSequence, showCancel: Boolean, confirmId: Int): ConfirmDialogFragment {
            val fragment = ConfirmDialogFragment()
            val arguments = Bundle()
            arguments.putCharSequence("message", message)
            arguments.putBoolean("showCancel", showCancel)
            arguments.putInt("confirmId", confirmId)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val showCancel = arguments.getBoolean("showCancel")
        val confirmId = arguments.getInt("confirmId")
        val builder = AlertDialog.Builder(context).setMessage(arguments.getCharSequence("message"))
        // A confirm sends its id on OK and cancel does nothing; an alert's OK only closes it
        builder.setPositiveButton(R.string.ok) { _, _ ->
            if (showCancel) RxBus.send(ConfirmEvent(confirmId))
        }
        // A null listener makes Cancel just dismiss the dialog, so no event is sent.
        if (showCancel) builder.setNegativeButton(R.string.cancel, null)
        return builder.create()
    }
}
