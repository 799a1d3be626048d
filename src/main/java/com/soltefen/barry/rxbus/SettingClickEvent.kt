/*
 * Marker event with no fields, distinguished from other events purely by its class.
 */
package com.soltefen.barry.rxbus

class SettingClickEvent
