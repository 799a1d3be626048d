/*
 * Checks the settings screen: its version label, the my-babies link, and a log out that happens
 * only after the confirm dialog's positive button. It also checks the sign-out forced when the
 * server rejects the stored token. Each test polls with until for the app's asynchronous work
 * before asserting.
 */
package com.soltefen.barry

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.soltefen.barry.ui.LoginActivity
import com.soltefen.barry.ui.MainActivity
import com.soltefen.barry.ui.MyBabiesActivity
import com.soltefen.barry.ui.SettingsActivity
import com.soltefen.barry.util.Global
import com.soltefen.barry.widget.ConfirmDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SettingsTest : ServerTest() {

    /**
     * Passes only if the stored token, user auth, feeds and global token are all null. The
     * activity's next started intent must also open LoginActivity with exactly the clear-task and
     * new-task flags, so no old screen stays behind.
     */
    private fun assertLoggedOut(from: android.app.Activity) {
        assertNull(app.pref.authToken)
        assertNull(app.pref.userAuth)
        assertNull(app.pref.feeds)
        assertNull(Global.authToken)
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
    }

    private fun confirm(settings: SettingsActivity): AlertDialog {
        settings.findViewById<View>(R.id.log_out).performClick()
        return confirmDialog(settings)
    }

    @Test
    fun settingsShowVersionMyBabiesAndLogOutBehindAConfirm() {
        val main = openMain(1)
        until { app.pref.userAuth != null }
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertEquals("Version 1.1", settings.findViewById<TextView>(R.id.version).text.toString())
        settings.findViewById<View>(R.id.my_babies).performClick()
        // Reading nextStartedActivity takes this intent off the queue, so assertLoggedOut later
        // sees the login intent.
        assertEquals(MyBabiesActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)

        confirm(settings).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        until { settings.supportFragmentManager.fragments.none { it is ConfirmDialogFragment } }
        assertNotNull(app.pref.authToken)

        confirm(settings).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { app.pref.authToken == null }
        assertLoggedOut(settings)
    }

    @Test
    fun unauthorizedAnswerLogsOut() {
        // The server has never issued this token, so the first authorized call gets a 401, and
        // that must sign the app out.
        app.pref.authToken = "revoked"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        until { app.pref.authToken == null }
        assertLoggedOut(main)
    }
}
