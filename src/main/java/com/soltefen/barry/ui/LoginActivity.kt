/*
 * Hosts phone-number login in one fragment container. The phone fragment is shown first, next()
 * stacks the password fragment over it, and login() signs in with a code. A phone number stored by
 * sendVerificationCode must exist before login runs. A successful direct or third-party sign-in
 * opens MainActivity and finishes this screen.
 */
package com.soltefen.barry.ui

import android.content.Intent
import android.os.Bundle
import com.soltefen.barry.R
import com.soltefen.barry.api.Restful
import com.soltefen.barry.rxbus.UnAuthorizedEvent
import com.soltefen.barry.util.Json
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class LoginActivity : BaseActivity() {
    /**
     * Country calling code sent with every verification and sign-in request.
     */
    private val DEFAULT_PHONE_CODE = "86"
    private lateinit var phoneNumber: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // replace swaps out whatever the container holds, including a restored fragment, so only
        // one phone fragment is shown.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_container, LoginPhoneFragment())
                .commit()
    }

    /**
     * Unauthorized errors appear as a toast here; every other event goes to the base handling.
     */
    override fun onRxBusEvent(event: Any) {
        if (event is UnAuthorizedEvent) {
            showToast(event.error)
        } else {
            super.onRxBusEvent(event)
        }
    }

    /**
     * Results whose request code is not this one go to the base class.
     */
    private var REQUEST_CODE_THIRD_PARTY = 0
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_THIRD_PARTY) {
            // Only a successful third-party login leaves this screen; any other result keeps the
            // user here.
            if (resultCode == RESULT_OK) {
                mainActivity()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * A null argument reuses the number from an earlier call. If no number was ever stored,
     * reading the lateinit property throws.
     */
    fun sendVerificationCode(phoneNumber: String? = null) {
        if (phoneNumber != null) {
            this.phoneNumber = phoneNumber
        }
        val service = Restful.soltefenService()
        service.verifyCodes(this.phoneNumber, DEFAULT_PHONE_CODE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(VerificationSentAction, VerificationErrorAction)
    }


    fun next() {
        // Back pops the added password fragment and returns to the phone fragment. The four
        // animations cover enter, exit, pop enter and pop exit.
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right,
                        R.anim.slide_in_right, R.anim.slide_out_right)
                .add(R.id.fragment_container, LoginPasswordFragment())
                .addToBackStack(null)
                .commit()
    }

    fun login(code: String) {
        hideSoftInput()
        showLoadingDialog(R.string.logining)
        val service = Restful.soltefenService();
        service.hello().subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap {
                    pref.api = it.api
                    // The reload runs before the next soltefenService() call, so signIn uses the
                    // service fetched after the new api is stored.
                    Restful.reload()
                    Restful.soltefenService().signIn(phoneNumber, DEFAULT_PHONE_CODE, code)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoadingDialog()
                    pref.userAuth = Json.gson().toJson(it)
                    mainActivity()
                }, {
                    // A failure from hello or signIn only dismisses the dialog, leaving the user
                    // on the password screen.
                    hideLoadingDialog()
                })
    }

    fun thirdPartyLogin() {
        val intent = Intent(this, ThirdPartyLoginActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_THIRD_PARTY)
    }

    private fun mainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        // Finishing removes the login screen, so Back from MainActivity does not return to it.
        finish()
    }
}
