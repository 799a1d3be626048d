package com.soltefen.barry

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.soltefen.barry.ui.LoginActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// The start: App, then the manifest's launcher, which sends a user with no stored sign-in on to
// LoginActivity. It also saves what that screen shows as target/start.png.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {

    @Test
    fun launcherSendsUserWithoutSignInToLogin() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is App)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        assertTrue(launcher.isFinishing)

        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().visible().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val view = login.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
