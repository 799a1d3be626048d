/*
 * Event pairing an Invitation with a Boolean accept flag, both read-only.
 */
package com.soltefen.barry.rxbus

import com.soltefen.barry.model.Invitation

class InvitationEvent(val accept: Boolean, val invitation: Invitation)
