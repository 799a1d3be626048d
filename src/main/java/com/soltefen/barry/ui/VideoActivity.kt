/*
 * Plays a Moment's video full screen with a media controller. The Moment arrives as a serializable
 * "moment" extra, and the screen is locked to portrait or landscape to match it.
 */
package com.soltefen.barry.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import android.widget.VideoView

import com.soltefen.barry.R
import com.soltefen.barry.model.Moment

class VideoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The navigation and status bars are hidden before the layout is set.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        setContentView(R.layout.activity_video)

        val moment = intent.getSerializableExtra("moment") as Moment
        // The SENSOR variants still let the device flip within the chosen orientation, for example
        // to upside-down portrait.
        requestedOrientation = if (moment.isPortrait()) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        (findViewById(R.id.video_view) as VideoView).setMediaController(MediaController(this, false))
        (findViewById(R.id.video_view) as VideoView).setVideoPath(moment.video_path)
        (findViewById(R.id.video_view) as VideoView).start()
    }
}
