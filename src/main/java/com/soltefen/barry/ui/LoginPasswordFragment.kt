/*
 * Runs the verification-code step of login: the toolbar gets a white back arrow, and the login
 * button passes the typed code to LoginActivity.login. A "send again" button sits behind a
 * 60-second countdown. startCountdown sets the number, disables the button and posts message 0
 * with a 1000 ms delay. CountdownHandler then calls countdown, which lowers the number and posts
 * again until zero turns the button back on. onDestroyView removes pending messages so that no
 * tick reaches the view after it is gone.
 */
package com.soltefen.barry.ui

import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.soltefen.barry.R
import com.soltefen.barry.extension.requireView
import com.soltefen.barry.extension.setRightMarginWithDp

import java.lang.ref.WeakReference

class LoginPasswordFragment : Fragment() {

    /**
     * Built along with the fragment, and holds it only through a weak reference, so queued ticks
     * do not keep the fragment reachable.
     */
    val handler: CountdownHandler = CountdownHandler(this)
    /**
     * Seconds left before a resend is allowed; it is set to 60 by startCountdown and counted down
     * to 0 by countdown.
     */
    var countdownNumber: Int = 0

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_login_password, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The stock back arrow is tinted white with SRC_ATOP before it becomes the toolbar's
        // navigation icon.
        val arrow = ContextCompat.getDrawable(context!!, R.drawable.abc_ic_ab_back_mtrl_am_alpha)
        arrow!!.setColorFilter(ContextCompat.getColor(context!!, R.color.white), PorterDuff.Mode.SRC_ATOP)
        requireView().findViewById<Toolbar>(R.id.toolbar).navigationIcon = arrow
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity!!.onBackPressed()
        }

        requireView().findViewById<EditText>(R.id.verification_code).requestFocus()
        requireView().findViewById<TextView>(R.id.login).setOnClickListener {
            (activity as LoginActivity).login(requireView().findViewById<EditText>(R.id.verification_code).text.toString())
        }

        // Consume clicks on the background so they do not reach views underneath
        requireView().findViewById<LinearLayout>(R.id.root_layout).setOnClickListener {
        }

        // This can only be clicked after a countdown ends, because startCountdown disables the
        // button.
        requireView().findViewById<TextView>(R.id.send_again).setOnClickListener {
            (activity as LoginActivity).sendVerificationCode()
            startCountdown()
        }

        // The button starts disabled with a fresh countdown as soon as the view exists.
        startCountdown()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, a queued tick would call countdown and requireView after the view was
        // destroyed.
        handler.removeMessages(0)
    }

    private fun startCountdown() {
        // Example: the label shows "60s" and the first tick shows "59s"; the 60th tick reaches 0
        // and restores the label, about 60 seconds in all.
        countdownNumber = 60
        requireView().findViewById<TextView>(R.id.send_again).text = "${countdownNumber}s"
        requireView().findViewById<TextView>(R.id.send_again).isEnabled = false
        // The right margin is 24 dp while seconds are shown and goes back to 16 dp when the
        // countdown ends.
        requireView().findViewById<TextView>(R.id.send_again).setRightMarginWithDp(24)
        requireView().findViewById<TextView>(R.id.send_again).setTextColor(ContextCompat.getColor(context!!, R.color.text_light))
        handler.sendEmptyMessageDelayed(0, 1000)
    }

    fun countdown() {
        // Reaching 0 ends the countdown without posting again; any other value shows the new
        // number and schedules the next tick.
        countdownNumber--
        if (countdownNumber == 0) {
            requireView().findViewById<TextView>(R.id.send_again).setText(R.string.send_code_again)
            requireView().findViewById<TextView>(R.id.send_again).isEnabled = true
            requireView().findViewById<TextView>(R.id.send_again).setRightMarginWithDp(16)
            requireView().findViewById<TextView>(R.id.send_again).setTextColor(ContextCompat.getColor(context!!, R.color.text_title))
        } else {
            requireView().findViewById<TextView>(R.id.send_again).text = "${countdownNumber}s"
            handler.sendEmptyMessageDelayed(0, 1000)
        }
    }

    class CountdownHandler(fragment: LoginPasswordFragment) : Handler() {

        private val ref: WeakReference<LoginPasswordFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message?) {
            val fragment = ref.get()
            // Does nothing if the fragment has already been collected.
            fragment?.countdown()
        }

    }

}
