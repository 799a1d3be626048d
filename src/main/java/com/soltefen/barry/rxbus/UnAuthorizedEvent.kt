/*
 * Subclass of ApiErrorEvent, so it passes any is ApiErrorEvent check while keeping its own type.
 */
package com.soltefen.barry.rxbus

class UnAuthorizedEvent(error: String) : ApiErrorEvent(error)
