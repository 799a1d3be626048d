package com.soltefen.barry

import android.graphics.Bitmap
import android.graphics.Canvas
import com.soltefen.barry.ui.LoginActivity
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

// The start: App, then the manifest's launcher, which sends a user with no stored sign-in on to
// LoginActivity. It also saves what that screen shows as target/start.png.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : ServerTest() {

    @Test
    fun launcherSendsUserWithoutSignInToLogin() {
        val launcher = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertTrue(launcher.isFinishing)

        val login = next(launcher)
        assertTrue(login is LoginActivity)
        until { login.window.decorView.width > 0 }
        val view = login.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
