/*
 * Runs web sign-in inside a WebView that starts with cookies removed and cookie storage turned
 * off. The page is opened with a localhost callback. When the WebView is about to load that
 * callback, its query is split into parameters. auth_token and the decoded host are stored in
 * pref, and the activity finishes with RESULT_OK.
 */
package com.soltefen.barry.ui

import android.os.Bundle
import android.support.v4.util.SimpleArrayMap
import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient

import com.soltefen.barry.R

import java.net.URLDecoder

class ThirdPartyLoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_third_party_login)
        // Cookies are cleared before the page loads, so no earlier session carries over into this
        // sign-in.
        clearCookies()
        initWebView()
    }


    /**
     * The WebView is destroyed when the window detaches, which releases its resources.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (findViewById(R.id.web_view) as WebView).destroy()
    }


    /**
     * Back steps through the web history first and closes the screen only when there is no page
     * left to go back to.
     */
    override fun onBackPressed() {
        if ((findViewById(R.id.web_view) as WebView).canGoBack()) {
            (findViewById(R.id.web_view) as WebView).goBack()
        } else {
            super.onBackPressed()
        }
    }


    private fun clearCookies() {
        val cm = CookieManager.getInstance()
        cm.removeAllCookie()
        cm.setAcceptCookie(false)
    }

    /**
     * Every URL other than the callback is loaded in this same view, and returning true keeps the
     * load from leaving the WebView.
     */
    private fun initWebView() {
        (findViewById(R.id.web_view) as WebView).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The sign-in callback redirects to localhost; read the token and host from its query
                if (url == null) {
                    throw KotlinNullPointerException()
                } else if (url.startsWith("http://localhost")) {
                    val params = url.substringAfter('?').split('&')
                    val map = SimpleArrayMap<String, String>()
                    params.forEach {
                        val kv = it.split('=')
                        map.put(kv[0], kv[1])
                    }
                    pref.authToken = map["auth_token"]
                    var api = URLDecoder.decode(map["host"], "UTF-8")
                    if (!api.startsWith("http://") && !api.startsWith("https://")) {
                        api = "http://" + api
                    }
                    pref.api = api
                    setResult(RESULT_OK)
                    finish()
                } else (findViewById(R.id.web_view) as WebView).loadUrl(url)
                return true
            }
        }

        (findViewById(R.id.web_view) as WebView).settings.saveFormData = false
        (findViewById(R.id.web_view) as WebView).settings.savePassword = false
        (findViewById(R.id.web_view) as WebView).loadUrl(pref.api + "/users/sign_in?callback=http://localhost")
    }
}
