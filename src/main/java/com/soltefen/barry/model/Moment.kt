/*
 * Describes one picture-based moment and turns its stored picture path into a loadable Uri. The
 * orientation checks only compare picture_width with picture_height. uri() and lowResUri() append
 * a size suffix picked from a width (Global.width or a fixed 150), then prefix a host chosen by
 * service.
 */
package com.soltefen.barry.model

import android.net.Uri
import com.soltefen.barry.util.Global
import java.io.Serializable

data class Moment(val type: String, val content: String?, val service: String, val picture: String, val picture_width: Int, val picture_height: Int, val video_path: String?) : Serializable {

  fun isLandscape(): Boolean {
    return picture_width > picture_height
  }

  fun isSquare(): Boolean {
    return picture_width == picture_height
  }

  fun isPortrait(): Boolean {
    return picture_width < picture_height
  }

  private fun pictureWithDeviceWidth(): String {
    return pictureWithWidth(Global.width)
  }

  private fun pictureWithLowWidth(): String {
    return pictureWithWidth(150)
  }

  // Picks the server-side thumbnail style suffix for the requested display width.
  private fun pictureWithWidth(width: Int): String {
    var addition = ""
    // Ranges share their end points and the first match wins, so 180 gives !sthumb and 400 gives
    // !waterfall; widths above 750 or below 0 get !2xlarge.
    if (width <= 180 && width >= 0) {
      addition = "!sthumb"
    } else if (width <= 280 && width >= 180) {
      addition = "!lthumb"
    } else if (width <= 380 && width >= 280) {
      addition = "!xlthumb"
    } else if (width <= 450 && width >= 380) {
      addition = "!waterfall"
    } else if (width <= 600 && width >= 450) {
      addition = "!large"
    } else if (width <= 750 && width >= 600) {
      addition = "!xlarge"
    } else {
      addition = "!2xlarge"
    }

    return picture + addition
  }

  // Resolves the picture path against the storage host of the moment's service.
  private fun uriWithPicture(picture: String): Uri {
    var urlString: String
    // Any other service falls back to the third host; the path is inserted without escaping.
    when (service) {
      "upyun" -> urlString = "http://media-b.example/$picture"
      "qiniu" -> urlString = "http://media-a.example/$picture"
      else -> urlString = "http://media-c.example/" + picture
    }

    return Uri.parse(urlString)
  }

  fun uri(): Uri {
    return uriWithPicture(pictureWithDeviceWidth())
  }

  fun lowResUri(): Uri {
    // 150 always lands in the !sthumb range.
    return uriWithPicture(pictureWithLowWidth())
  }


}
