/*
 * Drives the baby list against the stub server: listing a user's babies, and adding one by
 * scanning an invite code, first as family through the scan tip, camera permission and relation
 * picker, then as a fan through the confirm dialog. Robolectric does not run started activities,
 * so the helpers take the started intents off the shadow and hand results back with receiveResult.
 */
package com.soltefen.barry

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.soltefen.barry.ui.CaptureActivityAnyOrientation
import com.soltefen.barry.ui.MyBabiesActivity
import com.soltefen.barry.ui.SelectRelationActivity
import com.soltefen.barry.util.Global
import com.soltefen.barry.widget.ScanTipDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class BabiesTest : ServerTest() {

    // The next activity of this class started for a result (the host keeps one list for all activities)
    private fun startedForResult(activity: Activity, started: Class<*>): Intent {
        var intent: Intent? = null
        // This polls because the start may come after a request returns;
        // nextStartedActivityForResult takes each intent off the queue, so intents for other
        // classes met on the way are dropped.
        until { shadowOf(activity).nextStartedActivityForResult?.intent.also { intent = it }?.component?.className == started.name }
        return intent!!
    }

    // The scanner starts, and gives back this QR code's content as the host's scanner would
    private fun scan(babies: MyBabiesActivity, content: String) {
        val started = startedForResult(babies, CaptureActivityAnyOrientation::class.java)
        // The scanned text goes back under SCAN_RESULT, the extra that ZXing scanners use for
        // their result.
        shadowOf(babies).receiveResult(started, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", content))
    }

    private fun rows(babies: MyBabiesActivity) = babies.findViewById<RecyclerView>(R.id.recycler_view).adapter.itemCount

    @Test
    fun myBabiesListsTheUsersBabies() {
        val main = openMain(1)
        // User 1 has four babies in the stub data; the test waits until Global holds all of them
        // before opening the list.
        until { Global.babies.size == 4 }
        main.startActivity(Intent(main, MyBabiesActivity::class.java))
        val babies = next(main) as MyBabiesActivity
        val recycler = babies.findViewById<RecyclerView>(R.id.recycler_view)
        until { recycler.findViewHolderForAdapterPosition(1) != null }
        assertEquals(4, rows(babies))
        val row = recycler.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Xiao Hong", row.findViewById<TextView>(R.id.baby_name).text.toString())
        // The age depends on today's date, so it is matched by pattern, e.g. "2 years 3 months 1
        // day".
        assertTrue(row.findViewById<TextView>(R.id.baby_age).text.matches(Regex("\\d+ years? \\d+ months? \\d+ days?")))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.divider).visibility)
    }

    @Test
    fun familyInviteCodeFromTheScanPrompt() {
        val main = openMain(3)
        main.findViewById<View>(R.id.scan_qr_code).performClick()
        val babies = next(main) as MyBabiesActivity
        until { babies.supportFragmentManager.fragments.any { it is ScanTipDialogFragment } }
        val tip = babies.supportFragmentManager.fragments.filterIsInstance<ScanTipDialogFragment>().first().dialog
        tip.findViewById<CheckBox>(R.id.do_not_show).isChecked = true
        // Ticking the box writes the preference at once, before the scan button is pressed.
        assertFalse(app.pref.showScanTip)
        tip.findViewById<View>(R.id.scan_qr_code).performClick()

        // no camera permission yet: it is asked for, and the scan goes on once granted
        until { shadowOf(babies).lastRequestedPermission != null }
        assertEquals(Manifest.permission.CAMERA, shadowOf(babies).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // No result callback follows the grant here, so the test delivers the result by hand with
        // request code 0.
        babies.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        scan(babies, "https://invite.example/c/family-5")

        val request = startedForResult(babies, SelectRelationActivity::class.java)
        val select = Robolectric.buildActivity(SelectRelationActivity::class.java, request).setup().get()
        assertEquals("Le Le", select.findViewById<TextView>(R.id.baby_name).text.toString())
        val spinner = select.findViewById<Spinner>(R.id.spinner)
        // The last spinner entry is the custom relation, which reveals the free-text field.
        spinner.setSelection(spinner.adapter.count - 1)
        until { select.findViewById<View>(R.id.custom_relation).visibility == View.VISIBLE }
        select.findViewById<View>(R.id.ok).performClick()
        // With the custom field empty, OK only shows a toast and the picker stays open.
        assertEquals(select.getString(R.string.please_select_relation), ShadowToast.getTextOfLatestToast())
        assertFalse(select.isFinishing)
        select.findViewById<EditText>(R.id.custom_relation).setText("aunt")
        select.findViewById<View>(R.id.ok).performClick()
        assertTrue(select.isFinishing)
        // The picker's result goes back to the babies screen by hand, as the system would do when
        // the picker finishes.
        shadowOf(babies).receiveResult(request, shadowOf(select).resultCode, shadowOf(select).resultIntent)

        until { rows(babies) == 1 }
        // User 3 started with no babies; the server now lists baby 5 with the typed relation.
        assertEquals(mapOf(5L to "aunt"), server.user(3).family)
        // the feed behind shows the new baby's feeds
        until { feedCount(main) == 1 }
        // Once the feed has content, the scan prompt is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.layout_scan).visibility)
    }

    @Test
    fun fanInviteCodeAlreadyAddedAndUnknownCode() {
        // The tip is off and the camera is already granted, so the scan starts straight from the
        // button.
        app.pref.showScanTip = false
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        openMain(1)
        val babies = Robolectric.buildActivity(MyBabiesActivity::class.java).setup().get()
        babies.findViewById<View>(R.id.scan_qr_code).performClick()
        // Confirming the fan code adds baby 5 to user 1's four babies, which gives five rows.
        scan(babies, "fan-5")
        val confirm = confirmDialog(babies)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { rows(babies) == 5 }
        assertEquals(listOf(3L, 4L, 5L), server.user(1).follows)

        babies.findViewById<View>(R.id.scan_qr_code).performClick()
        scan(babies, "fan-3")
        val alert = confirmDialog(babies)
        // A baby that is already followed gets an alert: no visible cancel button, and OK leaves
        // the row count at five.
        assertEquals(null, alert.getButton(DialogInterface.BUTTON_NEGATIVE).takeIf { it.visibility == View.VISIBLE })
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(5, rows(babies))

        // another refusal of the server shows its message
        babies.findViewById<View>(R.id.scan_qr_code).performClick()
        scan(babies, "nothing-1")
        // The toast shows the server's refusal text as it came, so it is compared literally.
        until { ShadowToast.getTextOfLatestToast() == "Unknown invite code" }
    }
}
