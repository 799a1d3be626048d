/*
 * Event carrying only an integer confirmId for subscribers to match on.
 */
package com.soltefen.barry.rxbus

class ConfirmEvent(val confirmId: Int)
