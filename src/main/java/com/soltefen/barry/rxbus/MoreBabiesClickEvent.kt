/*
 * Marker event with no fields; its class is the only information it carries.
 */
package com.soltefen.barry.rxbus

class MoreBabiesClickEvent
