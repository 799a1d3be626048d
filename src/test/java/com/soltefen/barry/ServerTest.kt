package com.soltefen.barry

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import com.soltefen.barry.api.Restful
import com.soltefen.barry.rxbus.RxBus
import com.soltefen.barry.ui.MainActivity
import com.soltefen.barry.util.Global
import com.soltefen.barry.widget.ConfirmDialogFragment
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import rx.subjects.PublishSubject
import rx.subjects.ReplaySubject
import rx.subjects.SerializedSubject
import server.StubServer

// Runs each test against a fresh server from stubs/ on a loopback port, which the app's `api` names.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class ServerTest {
    lateinit var server: StubServer
    val app get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun startServer() {
        server = StubServer().start()
        app.pref.api = server.base
        Restful.reload()
        Global.clearData()
    }

    @After
    fun stopServer() {
        server.stop()
        // App.instance is set once a process; the next test's App is a new one in the same class loader
        val delegate = App::class.java.getDeclaredField("instance\$delegate").apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("value").apply { isAccessible = true }.set(delegate, null)
        // and this test's activities, never destroyed, hear no later test's events
        RxBus::class.java.getDeclaredField("bus").apply { isAccessible = true }.set(null, SerializedSubject(PublishSubject.create<Any>()))
        RxBus::class.java.getDeclaredField("stickyBus").apply { isAccessible = true }.set(null, SerializedSubject(ReplaySubject.create<Any>(1)))
    }

    // Runs the main looper (and its clock) until the check holds: requests run on real threads.
    fun until(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    fun signIn(userId: Long) {
        app.pref.authToken = server.issueToken(server.user(userId))
    }

    // Signs the user in and opens the feed once its first page is there
    fun openMain(userId: Long): MainActivity {
        signIn(userId)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        until { !main.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing }
        return main
    }

    // The list row of the feed at this index, scrolled into view
    fun feedRow(main: MainActivity, index: Int): View {
        val recycler = main.findViewById<RecyclerView>(R.id.recycler_view)
        val position = feedPositions(main)[index]
        until { recycler.scrollToPosition(position); recycler.findViewHolderForAdapterPosition(position) != null }
        return recycler.findViewHolderForAdapterPosition(position)!!.itemView
    }

    // The list positions of the feeds' main rows
    private fun feedPositions(main: MainActivity) = (0 until main.adapter.itemCount).filter { main.adapter.getItemViewType(it) == 1 }

    fun feedCount(main: MainActivity) = feedPositions(main).size

    // The row types as the adapter's notifications tell them, to hold against rowTypes
    fun notifiedRowTypes(adapter: RecyclerView.Adapter<*>): List<Int> {
        val types = rowTypes(adapter).toMutableList()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { types.clear(); types.addAll(rowTypes(adapter)) }
            override fun onItemRangeInserted(start: Int, count: Int) { types.addAll(start, rowTypes(adapter).subList(start, start + count)) }
            override fun onItemRangeRemoved(start: Int, count: Int) = repeat(count) { types.removeAt(start) }
        })
        return types
    }

    fun rowTypes(adapter: RecyclerView.Adapter<*>) = List(adapter.itemCount) { adapter.getItemViewType(it) }

    // Scrolls to the list's end, where the next page is asked for
    fun scrollToEnd(main: MainActivity) {
        val recycler = main.findViewById<RecyclerView>(R.id.recycler_view)
        val last = main.adapter.itemCount - 1
        until {
            val target = minOf(last, main.adapter.itemCount - 1)
            recycler.scrollToPosition(target)
            recycler.findViewHolderForAdapterPosition(target) != null
        }
        recycler.scrollBy(0, -10)
        recycler.scrollBy(0, 10)
    }

    // Builds the activity that the intent names, as the system would
    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent): Activity =
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    // The activity that the given one started last
    fun next(from: Activity) = launch(shadowOf(from).nextStartedActivity)

    // The dialog of the confirm (or alert) the activity shows last
    fun confirmDialog(activity: FragmentActivity): AlertDialog {
        until { activity.supportFragmentManager.fragments.any { it is ConfirmDialogFragment } }
        return activity.supportFragmentManager.fragments.filterIsInstance<ConfirmDialogFragment>().last().dialog as AlertDialog
    }
}
