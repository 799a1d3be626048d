/*
 * Payload-free event; subscribers can identify it only by its type.
 */
package com.soltefen.barry.rxbus

class ScanCodeEvent
