/*
 * Settings screen that shows the version label, opens the baby list and logs out after a
 * confirmation dialog. Taps are routed by view id. Logout itself happens only when a ConfirmEvent
 * reaches this screen through the bus.
 */
package com.soltefen.barry.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

import com.soltefen.barry.R
import com.soltefen.barry.rxbus.ConfirmEvent

class SettingsActivity : BaseActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        supportActionBar.setDisplayHomeAsUpEnabled(true)
        (findViewById(R.id.version) as TextView).text = getString(R.string.version_name, "1.1")
        (findViewById(R.id.my_babies) as TextView).setOnClickListener(this)
        (findViewById(R.id.log_out) as TextView).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.my_babies -> myBabies()
            R.id.log_out -> confirmLogout()
        }
    }

    /**
     * Any ConfirmEvent received here logs out. Other events fall through to the base handling.
     */
    override fun onRxBusEvent(event: Any) {
        if (event is ConfirmEvent) {
            logout()
        } else {
            super.onRxBusEvent(event)
        }
    }

    private fun myBabies() {
        startActivity(Intent(this, MyBabiesActivity::class.java))
    }

    private fun confirmLogout() {
        showConfirmDialog(R.string.confirm_log_out)
    }
}
