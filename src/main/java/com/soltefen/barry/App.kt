/*
 * Sets up process-wide state when the app starts: it stores the Application in a companion holder,
 * records screen size and density in Global, then gives Fresco's image pipeline an OkHttp client
 * and starts Stetho and ThreeTen time zone data.
 */
package com.soltefen.barry

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory
import com.facebook.stetho.Stetho
import com.jakewharton.threetenabp.AndroidThreeTen
import com.soltefen.barry.api.OkHttp
import com.soltefen.barry.util.AppPreferences
import com.soltefen.barry.util.DelegatesExt
import com.soltefen.barry.util.Global

class App : Application() {

    companion object {
        /**
         * Assigned in onCreate before anything else, so later code such as Restful's base URL can
         * reach the Application through it.
         */
        var instance: App by DelegatesExt.notNullSingleValue()
    }

    /**
     * Lazy, so preferences are built only on first access.
     */
    val pref: AppPreferences by lazy { AppPreferences(this) }

    override fun onCreate() {
        super.onCreate()

        App.instance = this

        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val size = Point()
        // getSize fills size with the display's pixel width and height.
        display.getSize(size)

        Global.width = size.x
        Global.height = size.y
        Global.density = resources.displayMetrics.density


        // OkHttp.client() makes a new client on each call, so Fresco gets its own instance
        // carrying the same header and error interceptor.
        val imagePipelineConfig = OkHttpImagePipelineConfigFactory.newBuilder(this, OkHttp.client()).build()
        Fresco.initialize(this, imagePipelineConfig)
        Stetho.initializeWithDefaults(this)

        AndroidThreeTen.init(this)
    }

}
