/*
 * Serializable value pairing a Baby with an Invitor; id, invitee and moments are nullable.
 */
package com.soltefen.barry.model

import java.io.Serializable

data class Invitation(
    val id: Long?,
    val family: Boolean,
    val baby: Baby,
    val invitor: Invitor,
    val invitee: Invitor?,
    val moments: List<Moment>?
): Serializable
