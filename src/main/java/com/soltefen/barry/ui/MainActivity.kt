/*
 * Shows the user's feed list with pull-to-refresh, endless paging, likes, comments and a queue of
 * invitation dialogs. onCreate sends the user to login when no stored credentials exist; otherwise
 * it fills the list from the cached feeds, refreshes auth, and after 500 ms fetches the first
 * page. A successful auth loads the invitations into a queue, and handleInvitations shows them one
 * dialog at a time. Each InvitationEvent reply calls handleInvitations again, and once the queue
 * is empty an accepted invitation leads to a fresh auth and feed load.
 */
package com.soltefen.barry.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.MotionEvent
import android.view.View
import com.soltefen.barry.R
import com.soltefen.barry.api.Restful
import com.soltefen.barry.extension.setGone
import com.soltefen.barry.extension.setVisible
import com.soltefen.barry.model.Comment
import com.soltefen.barry.model.Feed
import com.soltefen.barry.model.Feeds
import com.soltefen.barry.model.Invitation
import com.soltefen.barry.model.UserAuth
import com.soltefen.barry.rxbus.BabyChangedEvent
import com.soltefen.barry.rxbus.ClickFeedEvent
import com.soltefen.barry.rxbus.CommentFeedEvent
import com.soltefen.barry.rxbus.InvitationEvent
import com.soltefen.barry.rxbus.LikeFeedEvent
import com.soltefen.barry.rxbus.MoreBabiesClickEvent
import com.soltefen.barry.rxbus.SettingClickEvent
import com.soltefen.barry.util.EndlessRecyclerOnScrollListener
import com.soltefen.barry.util.Global
import com.soltefen.barry.util.Json
import com.soltefen.barry.widget.InvitationDialogFragment
import java.util.ArrayDeque
import java.util.Queue
import kotlinx.android.synthetic.main.activity_main.*
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MainActivity : BaseActivity() {
    val adapter by lazy { FeedAdapter() }

    /**
     * Paging cursor taken from the last page's next_max and passed as since for the next page;
     * null means onLoadMore has nothing to request.
     */
    private var nextMax: Long? = null
    /**
     * The feed the comment box writes to, set by CommentFeedEvent and cleared by
     * hideCommentInputLayout, so a send after the box closes touches no feed.
     */
    private var editingFeed: Feed? = null
    private var editingFeedIndex = 0

    private lateinit var onScrollListener: EndlessRecyclerOnScrollListener
    /**
     * Assigned only when invitations() succeeds, and handleInvitations reads it, so
     * handleInvitations must not run before that first assignment.
     */
    private lateinit var invitations: Queue<Invitation>
    /**
     * Set by an accepted invitation and consumed by handleInvitations once the queue is empty, so
     * the reload runs once after the last dialog.
     */
    private var shouldRefresh = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (checkLogin()) {
            setContentView(R.layout.activity_main)
            initViews()
            loadLocalFeeds()
            auth()
            swipe_layout.postDelayed({
                swipe_layout.isRefreshing = true
                loadFeeds()
            }, 500L)
        }
    }

    override fun onRxBusEvent(event: Any) {
        when (event) {
            is SettingClickEvent -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
            }
            is MoreBabiesClickEvent -> {
                val intent = Intent(this, MyBabiesActivity::class.java)
                startActivity(intent)
            }
            is ClickFeedEvent -> {
                val intent = Intent(this, CollectionActivity::class.java).apply {
                    putExtra("feed", event.feed)
                }
                startActivity(intent)
            }
            is LikeFeedEvent -> {
                // The request follows the state before the toggle, and the local state changes at
                // once without waiting for the server; for example liked=false with 3 likes sends
                // likeEvent, then shows liked=true with 4 likes.
                if (!event.feed.liked) {
                    likeEvent(event.feed.event_id)
                } else {
                    dislikeEvent(event.feed.event_id)
                }
                event.feed.liked = !event.feed.liked
                event.feed.counts.likes += if (event.feed.liked) 1 else -1
                adapter.notifyFeedUpdated(event.index)
            }
            is CommentFeedEvent -> {
                comment_input_layout.setVisible()
                showSoftInput(comment_edit_text)
                editingFeed = event.feed
                editingFeedIndex = event.index
            }
            is InvitationEvent -> {
                val action = if (event.accept) "accept" else "deny"
                // Both invitation.id and invitee must be non-null here, or the !! throws before
                // any request is made.
                Restful.soltefenService().handleInvitation(event.invitation.id!!, action, event.invitation.invitee!!.relation)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // Only an accepted invitation triggers a reload, and it waits until the queue
                    // is empty. If the request fails, the next invitation still shows.
                    if (event.accept) {
                        shouldRefresh = true
                    }
                    handleInvitations()
                }, { handleInvitations() })
            }
            else -> super.onRxBusEvent(event)
        }
    }

    override fun onRxBusStickyEvent(event: Any) {
        when (event) {
            is BabyChangedEvent -> {
                // A baby change refreshes the header and reloads the first page, which replaces
                // the list rather than appending to it.
                adapter.notifyHeaderUpdated()
                loadFeeds()
            }
            else -> super.onRxBusStickyEvent(event)
        }
    }

    private fun initViews() {
        swipe_layout.setColorSchemeResources(R.color.green)
        swipe_layout.setOnRefreshListener {
            auth()
            loadFeeds()
        }

        val layoutManager = LinearLayoutManager(this)
        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = adapter

        onScrollListener = object : EndlessRecyclerOnScrollListener(layoutManager) {
            override fun onLoadMore(): Boolean {
                // A page is requested only while a cursor exists; with no further page it returns
                // false.
                if (nextMax != null) {
                    loadFeeds(nextMax)
                    return true
                }
                return false
            }
        }
        recycler_view.addOnScrollListener(onScrollListener)

        // A touch on the mask closes the comment box, and returning false leaves the touch
        // unconsumed.
        mask_view.setOnTouchListener { _, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                hideCommentInputLayout()
            }
            false
        }

        comment_edit_text.setOnImeBackClick { hideCommentInputLayout() }

        send.setOnClickListener {
            editingFeed?.let {
                val content = comment_edit_text.text.toString()
                // The comment is sent with its result ignored, and the count and a local Comment
                // with id 0 and the "me" label are added right away whatever the request's
                // outcome; Global.user must already be set.
                Restful.soltefenService().commentEvent(it.event_id, content)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ }, { })
                it.counts.comments += 1
                it.comments.add(Comment(0L, Global.user!!.id, "comment", content, false, resources.getString(R.string.me), Global.user!!.profile_picture, "", null))
                adapter.notifyFeedUpdated(editingFeedIndex)
                adapter.notifyCommentAdded(editingFeedIndex)
            }
            // Clearing and hiding run even when no feed is being edited.
            comment_edit_text.setText(null)
            hideCommentInputLayout()
        }

        scan_qr_code.setOnClickListener {
            startActivity(Intent(this, MyBabiesActivity::class.java).apply {
                putExtra("scan", true)
            })
        }
    }

    private fun checkLogin(): Boolean {
        // Login is needed only when both stored values are null or empty; either one is enough,
        // and each one present is loaded into Global.
        return if (pref.userAuth.isNullOrEmpty() && pref.authToken.isNullOrEmpty()) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            false
        } else {
            if (!pref.userAuth.isNullOrEmpty()) {
                Global.setUserAuth(Json.gson().fromJson(pref.userAuth, UserAuth::class.java))
            }
            if (!pref.authToken.isNullOrEmpty()) {
                Global.authToken = pref.authToken
            }
            true
        }
    }

    private fun hideCommentInputLayout() {
        comment_input_layout.setGone()
        hideSoftInput()
        editingFeed = null
    }

    private fun loadLocalFeeds() {
        pref.feeds?.let {
            adapter.updateFeeds(Json.gson().fromJson(it, Feeds::class.java).feeds)
        }
    }

    /**
     * A null since fetches the first page and replaces the list; a cursor appends the next page.
     */
    private fun loadFeeds(since: Long? = null) {
        Restful.soltefenService().feeds(since).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext {
            // Only the first page is cached, so pref.feeds holds the newest page and never the
            // appended ones.
            if (since == null) {
                pref.feeds = Json.gson().toJson(it)
            }
        }.subscribe({
            adapter.hasNext = it.next
            if (since != null) {
                adapter.appendFeeds(it.feeds)
            } else {
                adapter.updateFeeds(it.feeds)
                // A first page comes without the scroll listener, so it counts again from here.
                onScrollListener.reset()
            }
            nextMax = it.next_max
            swipe_layout.isRefreshing = false
            // When the adapter holds exactly one item the scan prompt is shown; otherwise it is
            // hidden but still takes its space.
            layout_scan.visibility = if (adapter.itemCount == 1) View.VISIBLE else View.INVISIBLE
        }, {
            // On failure the loading row is removed and the listener reset, so a later scroll can
            // try the same page again.
            adapter.removeLoadingMore()
            onScrollListener.reset()
            swipe_layout.isRefreshing = false
        })
    }

    private fun auth() {
        // The stored and global auth are updated in doOnNext before the subscriber refreshes the
        // header; a failure changes nothing and loads no invitations.
        Restful.soltefenService().auth().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext {
            pref.userAuth = Json.gson().toJson(it)
            Global.setUserAuth(it)
        }.subscribe({
            adapter.notifyHeaderUpdated()
            invitations()
        }, { })
    }

    private fun invitations() {
        Restful.soltefenService().invitations().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            // A new list replaces any invitations still waiting from an earlier load.
            invitations = ArrayDeque(it)
            handleInvitations()
        }, { })
    }

    private fun handleInvitations() {
        // poll returns null once the queue is empty, which is when a pending refresh is allowed to
        // run.
        val invitation = invitations.poll()
        if (invitation != null) {
            val dialogFragment = InvitationDialogFragment.instance(invitation)
            dialogFragment.show(supportFragmentManager, null)
        } else if (shouldRefresh) {
            shouldRefresh = false
            auth()
            loadFeeds()
        }
    }

    /**
     * The like is sent with both result and error ignored; the local state is already toggled by
     * the caller.
     */
    private fun likeEvent(eventId: Long) {
        Restful.soltefenService().likeEvent(eventId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ }, { })
    }

    /**
     * The unlike is sent the same way, so a failed request leaves the local state out of step with
     * the server.
     */
    private fun dislikeEvent(eventId: Long) {
        Restful.soltefenService().dislikeEvent(eventId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ }, { })
    }
}
