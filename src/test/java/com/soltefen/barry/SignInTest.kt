/*
 * Runs sign-in end to end against the test server: the phone number and SMS code steps, the web
 * sign-in page whose redirect brings back a token, and a pending sign-in whose progress dialog
 * must survive a recreate and a trip to the background. Tests set app.pref.api as needed and drive
 * the screens, advancing the main looper or waiting with until. They judge the outcome by
 * app.pref, Global and the next activity started.
 */
package com.soltefen.barry

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.soltefen.barry.api.Restful
import com.soltefen.barry.model.UserAuth
import com.soltefen.barry.ui.LoginActivity
import com.soltefen.barry.ui.LoginPasswordFragment
import com.soltefen.barry.ui.MainActivity
import com.soltefen.barry.ui.ThirdPartyLoginActivity
import com.soltefen.barry.util.Global
import com.soltefen.barry.util.Json
import com.soltefen.barry.widget.ProgressDialogFragment
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SignInTest : ServerTest() {

    @Test
    fun phoneSignIn() {
        // the same server under another name: sign-in goes on at the api that hello gives
        app.pref.api = server.base.replace("127.0.0.1", "localhost")
        Restful.reload()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val phone = login.findViewById<EditText>(R.id.phone_number)
        phone.setText("2380000000")
        login.findViewById<View>(R.id.next).performClick()
        // This ten-digit number is rejected on the spot with the phone-number toast. Only the one
        // fragment remains, so no code step opened.
        assertEquals(login.getString(R.string.error_phone_number), ShadowToast.getTextOfLatestToast())
        assertEquals(1, login.supportFragmentManager.fragments.size)

        phone.setText("13800000001")
        login.findViewById<View>(R.id.next).performClick()
        // Waits for both the server's record of the code and the code step, which is added as a
        // second fragment.
        until { server.sentCodes["13800000001"] != null && login.supportFragmentManager.fragments.size == 2 }
        val password = login.supportFragmentManager.fragments.last() as LoginPasswordFragment
        val sendAgain = password.view!!.findViewById<TextView>(R.id.send_again)
        assertEquals("60s", sendAgain.text.toString())
        assertFalse(sendAgain.isEnabled)
        // The resend link starts at 60s and disabled; 61 simulated seconds on the main looper run
        // the countdown out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(sendAgain.isEnabled)
        assertEquals(login.getString(R.string.send_code_again), sendAgain.text.toString())

        // a wrong code leaves the user on the code step
        val code = password.view!!.findViewById<EditText>(R.id.verification_code)
        val sent = server.sentCodes.getValue("13800000001")
        // Picks a code that cannot match the sent one: 1111 if 0000 was sent, else 0000.
        code.setText(if (sent == "0000") "1111" else "0000")
        password.view!!.findViewById<View>(R.id.login).performClick()
        until { ShadowToast.getTextOfLatestToast() == "Wrong verification code" }
        assertFalse(login.isFinishing)
        assertNull(app.pref.userAuth)

        // The server drops a phone's code only after a matching sign-in, so the code sent earlier
        // still works after the failed try.
        code.setText(sent)
        password.view!!.findViewById<View>(R.id.login).performClick()
        until { login.isFinishing }
        assertEquals(1L, Json.gson().fromJson(app.pref.userAuth, UserAuth::class.java).user.id)
        assertEquals(server.base, app.pref.api)
        val main = next(login)
        assertTrue(main is MainActivity)
        until { Global.babies.size == 4 }
        assertEquals("Lin Wei", Global.user!!.display_name)
    }

    @Test
    fun webSignIn() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.thirdparty_login).performClick()
        val started = shadowOf(login).nextStartedActivityForResult
        val web = Robolectric.buildActivity(ThirdPartyLoginActivity::class.java, started.intent).setup().get()
        val webView = web.findViewById<WebView>(R.id.web_view)
        val page = shadowOf(webView).lastLoadedUrl
        assertEquals("${server.base}/users/sign_in?callback=http://localhost", page)

        // the browser follows the sign-in page's redirect to the callback
        val connection = URL(page).openConnection() as HttpURLConnection
        // Not following redirects keeps the 302, whose Location is the callback with auth_token
        // and host, so it can be handed to the web view.
        connection.instanceFollowRedirects = false
        val callback = connection.getHeaderField("Location")
        // A dead address, so the check below proves that the callback's host parameter set api
        // back to server.base.
        app.pref.api = "http://127.0.0.1:1"
        // True means the web view does not load the callback itself; the activity takes the token
        // from it and finishes with RESULT_OK.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, callback))
        assertTrue(web.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(web).resultCode)
        assertEquals(server.base, app.pref.api)
        assertEquals(callback.substringAfter("auth_token=").substringBefore('&'), app.pref.authToken)

        // The web activity's result is handed to the login screen by hand, which then starts the
        // main screen.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, null)
        val main = next(login)
        assertTrue(main is MainActivity)
        until { Global.user != null }
        assertEquals(1L, Global.user!!.id)
    }

    @Test
    fun loadingDialogOutlivesTurnAndBackground() {
        // a server that takes the sign-in and answers nothing until it closes
        val silent = ServerSocket(0)
        app.pref.api = "http://127.0.0.1:${silent.localPort}"
        Restful.reload()
        // Each call builds a login screen, calls login with 1234 and idles the main looper,
        // leaving its request waiting on the silent socket.
        fun signingIn() = Robolectric.buildActivity(LoginActivity::class.java).setup().apply {
            get().login("1234")
            shadowOf(Looper.getMainLooper()).idle()
        }
        signingIn().recreate()

        val hidden = signingIn()
        // Paused, saved and stopped, as when the app goes to the background. Closing the socket
        // then ends the pending request, and the progress dialog must still be removed although
        // state was already saved.
        hidden.pause().saveInstanceState(Bundle()).stop()
        silent.close()
        until { hidden.get().supportFragmentManager.fragments.none { it is ProgressDialogFragment } }
    }
}
