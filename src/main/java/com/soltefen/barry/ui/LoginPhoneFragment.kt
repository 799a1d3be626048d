/*
 * Runs the phone-number step of login. The first tap on the number field hides the logo, moves the
 * message's top margin from 160 to 56 and shows it. The animated flag keeps this from playing more
 * than once. "Next" checks the input with isPhoneNumber. A valid number asks LoginActivity to send
 * a code and move to the next step, and an invalid one shows an error toast. Third-party login is
 * handed to the activity as it is.
 */
package com.soltefen.barry.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.soltefen.barry.R
import com.soltefen.barry.extension.animateHide
import com.soltefen.barry.extension.animateShow
import com.soltefen.barry.extension.animateTopMargin
import com.soltefen.barry.extension.isPhoneNumber
import com.soltefen.barry.extension.requireView

class LoginPhoneFragment : Fragment() {

    /**
     * Set on the first tap of the phone field, so the intro animation runs only once for this
     * fragment instance.
     */
    var animated: Boolean = false

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_login_phone, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EditText>(R.id.phone_number).setOnClickListener {
            if (!animated) {
                animated = true
                requireView().findViewById<ImageView>(R.id.logo).animateHide()
                requireView().findViewById<TextView>(R.id.message).animateTopMargin(160, 56)
                requireView().findViewById<TextView>(R.id.message).animateShow()
            }
        }
        requireView().findViewById<TextView>(R.id.next).setOnClickListener {
            val phoneNumber = requireView().findViewById<EditText>(R.id.phone_number).text.toString()
            // Only a number that passes isPhoneNumber is sent, and the step advances only after
            // sendVerificationCode has been called with it.
            if (phoneNumber.isPhoneNumber()) {
                (activity as LoginActivity).sendVerificationCode(phoneNumber)
                (activity as LoginActivity).next()
            } else {
                (activity as LoginActivity).showToast(R.string.error_phone_number)
            }
        }
        requireView().findViewById<TextView>(R.id.thirdparty_login).setOnClickListener {
            (activity as LoginActivity).thirdPartyLogin()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
