/*
 * Shows a tip before QR scanning. The checkbox writes a preference that controls whether the tip
 * is shown, and the button posts a ScanCodeEvent on RxBus and closes the dialog. The hosting
 * activity must be a BaseActivity.
 */
package com.soltefen.barry.widget

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.widget.CheckBox
import android.widget.TextView

import com.soltefen.barry.R
import com.soltefen.barry.rxbus.RxBus
import com.soltefen.barry.rxbus.ScanCodeEvent
import com.soltefen.barry.ui.BaseActivity

class ScanTipDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog? {
        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_scan_tip, null)
        // A checked box means do not show, so the value is stored inverted. Each toggle is written
        // immediately, so unchecking the box before closing restores the tip.
        dialogView.findViewById<CheckBox>(R.id.do_not_show).setOnCheckedChangeListener { _, isChecked ->
            (activity as BaseActivity).pref.showScanTip = !isChecked
        }

        dialogView.findViewById<TextView>(R.id.scan_qr_code).setOnClickListener {
            RxBus.send(ScanCodeEvent())
            dismiss()
        }

        // The dialog has no buttons of its own. Closing it any other way than the scan link posts
        // no event.
        return AlertDialog.Builder(context)
                .setTitle(R.string.scan_tip)
                .setView(dialogView)
                .create()
    }
}
