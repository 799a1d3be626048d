/*
 * Shows an invitation in a dialog with the baby's avatar, name and age, a message built from the
 * relations of the invitor and the invitee, and a horizontal strip of the invitation's moments.
 * The Invitation is passed through the fragment's arguments bundle. Factory.instance writes it and
 * onCreate reads it back, so it is restored when the system recreates the fragment. onCreate must
 * run before onCreateDialog because the lateinit field is read there. The accept and deny buttons
 * both post an InvitationEvent on RxBus and then dismiss the dialog.
 */
package com.soltefen.barry.widget

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.soltefen.barry.R
import com.soltefen.barry.extension.setImageURL
import com.soltefen.barry.model.Invitation
import com.soltefen.barry.rxbus.InvitationEvent
import com.soltefen.barry.rxbus.RxBus

class InvitationDialogFragment : DialogFragment() {

    private lateinit var invitation: Invitation

    companion object Factory {
        /**
         * Create the fragment through this method rather than the constructor, because onCreate
         * expects the Invitation under the "invitation" key.
         */
        fun instance(invitation: Invitation): InvitationDialogFragment {
            val fragment = InvitationDialogFragment()
            val arguments = Bundle()
            arguments.putSerializable("invitation", invitation)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the arguments are missing or hold no Invitation, because the cast to a
        // non-null type fails on null.
        invitation = arguments.getSerializable("invitation") as Invitation
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog? {
        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_invitation, null)
        dialogView.findViewById<SimpleDraweeView>(R.id.baby_avatar).setImageURL(invitation.baby.avatar.rounded)
        dialogView.findViewById<TextView>(R.id.baby_name).text = invitation.baby.displayName()
        dialogView.findViewById<TextView>(R.id.baby_age).text = invitation.baby.age(context)

        // The invitee is optional, so a null relation may be passed as the third format argument.
        dialogView.findViewById<TextView>(R.id.invitation_message).text =
                getString(R.string.invitation_message,
                        invitation.baby.displayName(),
                        invitation.invitor.relationValue(context),
                        invitation.invitee?.relationValue(context))

        dialogView.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // Throws if the invitation has no moments list.
        dialogView.findViewById<RecyclerView>(R.id.recycler_view).adapter = InvitationMomentAdapter(invitation.moments!!)
        dialogView.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(DividerItemDecoration(
                ContextCompat.getDrawable(context, R.drawable.divider_horizontal)))

        dialogView.findViewById<TextView>(R.id.accept).setOnClickListener {
            // The first argument tells RxBus subscribers whether the invitation was accepted
            // (true) or denied (false).
            RxBus.send(InvitationEvent(true, invitation))
            dismiss()
        }

        dialogView.findViewById<TextView>(R.id.deny).setOnClickListener {
            RxBus.send(InvitationEvent(false, invitation))
            dismiss()
        }

        val dialog = AlertDialog.Builder(context).setView(dialogView).create()
        // Only outside touches are blocked. The back key can still cancel the dialog, and that
        // path posts no InvitationEvent.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
