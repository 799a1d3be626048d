/*
 * Event carrying an error string; open so that UnAuthorizedEvent can extend it.
 */
package com.soltefen.barry.rxbus

open class ApiErrorEvent(val error: String)
