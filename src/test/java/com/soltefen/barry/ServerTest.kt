package com.soltefen.barry

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.soltefen.barry.api.Restful
import com.soltefen.barry.util.Global
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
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
    }

    // Runs the main looper (and its clock) until the check holds: requests run on real threads.
    fun until(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    fun signIn(userId: Long) {
        app.pref.authToken = server.issueToken(server.user(userId))
    }

    // Builds the activity that the given one started last, as the system would
    @Suppress("UNCHECKED_CAST")
    fun next(from: Activity): Activity {
        val intent: Intent = shadowOf(from).nextStartedActivity
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }
}
