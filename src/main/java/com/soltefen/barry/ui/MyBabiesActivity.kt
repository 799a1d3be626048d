/*
 * Lets the user add a baby by scanning a QR invite and lists the babies held in Global.babies. A
 * scan starts from the button, from a true "scan" extra, or from a ScanCodeEvent on the bus; it
 * first asks for camera permission and retries once it is granted. The scanned code is looked up
 * on the server, then handleInvitation picks one of three paths: an alert if the baby is already
 * linked, SelectRelationActivity for family invites, or a confirm dialog for the rest. Each path
 * that can accept ends in acceptInvitation, which needs inviteCode and invitation set by the
 * earlier steps.
 */
package com.soltefen.barry.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar

import com.google.zxing.integration.android.IntentIntegrator
import com.soltefen.barry.R
import com.soltefen.barry.api.Restful
import com.soltefen.barry.model.Invitation
import com.soltefen.barry.rxbus.BabyChangedEvent
import com.soltefen.barry.rxbus.ConfirmEvent
import com.soltefen.barry.rxbus.RxBus
import com.soltefen.barry.rxbus.ScanCodeEvent
import com.soltefen.barry.util.Global
import com.soltefen.barry.widget.ScanTipDialogFragment

import kotlinx.android.synthetic.main.activity_my_babies.*

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MyBabiesActivity : BaseActivity() {

    /**
     * Holds the first result of the code lookup; handleInvitation and acceptInvitation read it, so
     * they may only run after a lookup has returned at least one invitation.
     */
    private lateinit var invitation: Invitation
    /**
     * Set from the scan result before the lookup and sent again when accepting.
     */
    private lateinit var inviteCode: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_babies)
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        initViews()

        // Lets the caller start the scan flow as soon as the screen opens.
        if (intent.getBooleanExtra("scan", false))
            showScanTip()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
        // request code 0 is the camera permission request made in scanQRCode()
        if (requestCode == 0) {
            // An empty array or a denial does nothing; the user must start the scan again.
            if (grantResults!!.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                scanQRCode()
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult returns null for request codes that are not the scanner's, so the
        // relation picker's result falls through to the next branch.
        val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (scanResult?.contents != null) {
            // the invite code is the last path segment of the scanned content
            inviteCode = scanResult.contents.substringAfterLast('/')
            getInvitationByCode()
        } else if (requestCode == REQUEST_CODE_SELECT_RELATION) {
            if (resultCode == AppCompatActivity.RESULT_OK) {
                val relation = data?.getStringExtra("relation")
                // The relation may be null if the picker sent no extra; it is passed on as is.
                acceptInvitation(relation)
            }
        } else
            super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRxBusEvent(event: Any) {
        if (event is ConfirmEvent)
            // Confirming in the non-family dialog accepts with no relation.
            acceptInvitation(null)
        else if (event is ScanCodeEvent)
            scanQRCode()
        else
            super.onRxBusEvent(event)
    }

    private fun initViews() {
        scan_qr_code.setOnClickListener {
            showScanTip()
        }
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = MyBabiesAdapter()
    }

    private fun showScanTip() {
        // When the tip is shown, scanning waits for a ScanCodeEvent, handled in onRxBusEvent.
        if (pref.showScanTip) {
            val dialog = ScanTipDialogFragment()
            dialog.show(supportFragmentManager, null)
        } else {
            scanQRCode()
        }
    }

    private fun scanQRCode() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Code 0 ties this to onRequestPermissionsResult, which calls scanQRCode again on
            // grant.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 0)
        } else {
            val integrator = IntentIntegrator(this)
            // A custom capture activity with unlocked orientation lets the scanner run in any
            // rotation.
            integrator.captureActivity = CaptureActivityAnyOrientation::class.java
            integrator.setOrientationLocked(false)
            integrator.initiateScan()
        }
    }

    private fun getInvitationByCode() {
        postShowLoadingDialog(R.string.please_wait)
        Restful.soltefenService().invitationByCode(inviteCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ invitations ->
                    hideLoadingDialog()
                    // Only the first invitation is used; an empty list ends the flow silently.
                    if (invitations.size > 0) {
                        invitation = invitations[0]
                        handleInvitation()
                    }
                }, {
                    // A failed lookup only dismisses the loading dialog.
                    hideLoadingDialog()
                })
    }

    private fun handleInvitation() {
        // A baby state of "family" or "follower" means the user is already linked, so nothing is
        // accepted.
        if (arrayOf("family", "follower").contains(invitation.baby.state)) {
            showAlertDialog(getString(R.string.baby_already_added, invitation.baby.displayName()))
        } else {
            // Family invites need a relation, which comes back through onActivityResult under
            // REQUEST_CODE_SELECT_RELATION.
            if (invitation.family) {
                val intent = Intent(this, SelectRelationActivity::class.java)
                intent.putExtra("avatar_url", invitation.baby.avatar.rounded)
                intent.putExtra("baby_name", invitation.baby.displayName())
                intent.putExtra("baby_age", invitation.baby.age(this))
                startActivityForResult(intent, REQUEST_CODE_SELECT_RELATION)
            } else {
                showConfirmDialog(getString(R.string.confirm_be_a_fans, invitation.baby.displayName()))
            }
        }
    }

    private fun acceptInvitation(relation: String?) {
        Restful.soltefenService().acceptInvitation(inviteCode, invitation.baby.id.toString(), relation)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Appending and then notifying the last index keeps the adapter in step; with
                    // 3 babies the new one lands at index 3.
                    Global.babies.add(invitation.baby)
                    recycler_view.adapter.notifyItemInserted(Global.babies.size - 1)
                    // Sent sticky so subscribers that register later still receive the change.
                    RxBus.sendSticky(BabyChangedEvent())
                }, {
                })
    }

    /**
     * Must stay distinct from 0 and from the scanner's request code, or onActivityResult would
     * route results wrongly.
     */
    private val REQUEST_CODE_SELECT_RELATION = 1
}
