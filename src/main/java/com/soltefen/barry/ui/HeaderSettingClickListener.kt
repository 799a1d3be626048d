/*
 * A single shared listener that posts a new SettingClickEvent to the event bus on every click.
 */
package com.soltefen.barry.ui

import android.view.View
import com.soltefen.barry.rxbus.RxBus
import com.soltefen.barry.rxbus.SettingClickEvent

object HeaderSettingClickListener : View.OnClickListener {
    override fun onClick(it: View) = RxBus.send(SettingClickEvent())
}
