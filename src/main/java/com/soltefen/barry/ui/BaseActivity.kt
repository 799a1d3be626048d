/*
 * Base screen class that handles shared UI and session tasks. While the screen is started, it
 * listens to the RxBus on the main thread, shows API errors as a toast and logs out on
 * unauthorized errors. It keeps one reusable toast and one progress dialog. The dialog can be
 * requested early and is then shown in onPostResume. Logout clears the stored credentials and
 * feeds, then opens LoginActivity as a fresh task. Analytics are told of each resume and pause.
 */
package com.soltefen.barry.ui

import android.graphics.PorterDuff
import android.content.Intent
import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.soltefen.barry.App
import com.soltefen.barry.R
import com.soltefen.barry.rxbus.ApiErrorEvent
import com.soltefen.barry.rxbus.RxBus
import com.soltefen.barry.rxbus.UnAuthorizedEvent
import com.soltefen.barry.util.AppPreferences
import com.soltefen.barry.util.Global
import com.soltefen.barry.widget.ConfirmDialogFragment
import com.soltefen.barry.widget.ProgressDialogFragment
import com.umeng.analytics.MobclickAgent

import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

open class BaseActivity : AppCompatActivity() {

    /**
     * Holds the bus subscriptions made in onStart. onStop only clears them, so the same set can be
     * refilled on the next start; onDestroy ends it for good.
     */
    private val subscriptions = CompositeSubscription()

    private var progressDialog: ProgressDialogFragment? = null
    /**
     * Message and flag for a dialog requested through postShowLoadingDialog. onPostResume uses
     * them once and then resets the flag.
     */
    private var postedLoadingMessage: CharSequence? = null

    private var isShowPostedLoadingDialog = false
    /**
     * One toast is reused, so quick messages replace its text instead of queueing up.
     */
    private var toast: Toast? = null

    val app: App by lazy { application as App }
    val pref: AppPreferences by lazy { app.pref }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (supportActionBar != null) {
            // Tints the back arrow green, but only when an action bar exists.
            val arrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha)
            arrow.setColorFilter(ContextCompat.getColor(this, R.color.green), PorterDuff.Mode.SRC_ATOP)
            supportActionBar!!.setHomeAsUpIndicator(arrow)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when {
            // The Up button behaves like Back.
            item?.itemId == android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onStart() {
        super.onStart()
        // Both regular and sticky streams are delivered on the main thread because their handlers
        // touch the UI.
        subscriptions.add(RxBus.toObserverable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onRxBusEvent(it) })
        subscriptions.add(RxBus.toStickyObserverable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onRxBusStickyEvent(it) })
    }

    override fun onStop() {
        super.onStop()
        // Uses clear, not unsubscribe, because an unsubscribed CompositeSubscription would
        // unsubscribe anything added to it on the next onStart.
        subscriptions.clear()
    }

    override fun onPostResume() {
        super.onPostResume()
        // Shows the pending dialog once the fragments are resumed, so the dialog's fragment commit
        // does not run against a saved state.
        if (isShowPostedLoadingDialog) {
            showLoadingDialog(postedLoadingMessage)
            isShowPostedLoadingDialog = false
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onDestroy() {
        // Dismissed while the fragments are still attached; the state may be saved already (a turn)
        progressDialog?.dismissAllowingStateLoss()
        super.onDestroy()
        subscriptions.unsubscribe()
    }

    protected open fun onRxBusEvent(event: Any) {
        if (event is ApiErrorEvent) {
            // An unauthorized error logs out first, and the error text is still shown as a toast
            // afterwards.
            if (event is UnAuthorizedEvent) logout()
            showToast(event.error)
        }
    }

    protected open fun onRxBusStickyEvent(event: Any) {
    }

    fun showToast(resId: Int) {
        showToast(getString(resId))
    }

    fun showToast(text: CharSequence?) {
        // The first call creates the toast; later calls only swap its text.
        if (toast == null) toast = Toast.makeText(this, text, Toast.LENGTH_LONG)
        else toast?.setText(text)
        toast?.show()
    }

    protected fun showSoftInput(view: View) {
        view.requestFocus()
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(view, 0)
    }

    protected fun hideSoftInput() {
        // If nothing has focus, there is no window token, so nothing is hidden.
        currentFocus?.let {
            val keyboard = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            keyboard.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    protected fun showLoadingDialog(messageId: Int = 0) {
        showLoadingDialog(getString(messageId))
    }

    protected fun showLoadingDialog(message: CharSequence? = null) {
        // Each call makes a new dialog and replaces the reference. hideLoadingDialog dismisses
        // only the latest one.
        progressDialog = ProgressDialogFragment.instance(message)
        progressDialog?.show(supportFragmentManager, null)
    }

    protected fun postShowLoadingDialog(messageId: Int = 0) {
        postShowLoadingDialog(getString(messageId))
    }

    // The dialog is shown later, in onPostResume
    protected fun postShowLoadingDialog(message: CharSequence? = null) {
        postedLoadingMessage = message
        isShowPostedLoadingDialog = true
    }

    protected fun hideLoadingDialog() {
        // A reply may come while the screen is stopped, after its state was saved
        progressDialog?.dismissAllowingStateLoss()

        // Also cancels a posted request, so onPostResume will not show a dialog for work that has
        // already finished.
        postedLoadingMessage = null
        isShowPostedLoadingDialog = false
    }

    protected fun showConfirmDialog(messageId: Int, confirmId: Int = 0) {
        val text = getString(messageId)
        showConfirmDialog(text, confirmId)
    }

    protected fun showConfirmDialog(message: CharSequence, confirmId: Int = 0) {
        // Differs from showAlertDialog only in passing true and the caller's confirmId.
        ConfirmDialogFragment.instance(message, true, confirmId).show(supportFragmentManager, null)
    }

    protected fun showAlertDialog(message: CharSequence) {
        ConfirmDialogFragment.instance(message, false, 0).show(supportFragmentManager, null)
    }

    protected fun logout() {
        pref.userAuth = null
        pref.authToken = null
        pref.feeds = null
        Global.clearData()
        val intent = Intent(this, LoginActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes every existing screen, so Back cannot return to a
        // logged-in one.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

}
