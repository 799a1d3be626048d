/*
 * Payload-free marker event; subscribers can tell it apart only by its class.
 */
package com.soltefen.barry.rxbus

class BabyChangedEvent
