/*
 * A single shared listener that posts a new MoreBabiesClickEvent to the event bus on every click.
 */
package com.soltefen.barry.ui

import android.view.View
import com.soltefen.barry.rxbus.MoreBabiesClickEvent
import com.soltefen.barry.rxbus.RxBus

object HeaderMoreBabiesClickListener : View.OnClickListener {
    override fun onClick(it: View) {
        RxBus.send(MoreBabiesClickEvent())
    }
}
