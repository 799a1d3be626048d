/*
 * Checks that user 3's invitations show as dialogs one at a time, with baby name, inviter message
 * and a strip of moments. Accepting or denying each reaches the server before the next dialog
 * shows. The feed reloads once no invitation is left.
 */
package com.soltefen.barry

import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.soltefen.barry.ui.MainActivity
import com.soltefen.barry.util.Global
import com.soltefen.barry.widget.DividerItemDecoration
import com.soltefen.barry.widget.InvitationDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class InvitationTest : ServerTest() {

    private fun invitationDialog(main: MainActivity, previous: DialogFragment?): DialogFragment {
        val shown = { main.supportFragmentManager.fragments.filterIsInstance<InvitationDialogFragment>() }
        // This waits for exactly one invitation dialog that is not the previous one, so a
        // lingering old dialog or a second one shown early fails the wait.
        until { shown().size == 1 && shown()[0] !== previous }
        return shown()[0]
    }

    @Test
    fun invitationsAreShownOneAtATimeAndAnswered() {
        val main = openMain(3)
        val firstFragment = invitationDialog(main, null)
        val first = firstFragment.dialog
        assertEquals("Xiao Ming", first.findViewById<TextView>(R.id.baby_name).text.toString())
        assertEquals("Dad of Xiao Ming invites you to join as Grandma", first.findViewById<TextView>(R.id.invitation_message).text.toString())
        val moments = first.findViewById<RecyclerView>(R.id.recycler_view)
        // The strip shows three moments with the horizontal divider decoration.
        assertEquals(3, moments.adapter.itemCount)
        assertTrue(moments.getItemDecorationAt(0) is DividerItemDecoration)

        first.findViewById<View>(R.id.accept).performClick()
        until { server.data.invitations.size == 1 }
        // Accepting joins the family with the offered relation in its stored form; the dialog
        // shows it as "Grandma".
        assertEquals(mapOf(1L to "grandma"), server.user(3).family)

        // the next one shows only now, and the feed reloads once the queue is empty
        val second = invitationDialog(main, firstFragment).dialog
        assertEquals("Le Le", second.findViewById<TextView>(R.id.baby_name).text.toString())
        second.findViewById<View>(R.id.deny).performClick()
        until { server.data.invitations.isEmpty() }
        // Denying adds no follow.
        assertEquals(listOf<Long>(), server.user(3).follows)
        // With the queue empty, Global reloads with baby 1 only and its three feeds.
        until { feedCount(main) == 3 && Global.babies.map { it.id } == listOf(1L) }
    }
}
