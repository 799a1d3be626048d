/*
 * Loads images into Fresco SimpleDraweeViews. setMoment shows a low-res image before the full one,
 * and setImageURL parses URL strings, falling back to a res: resource URI when the URL is null.
 */
package com.soltefen.barry.extension

import android.net.Uri

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.request.ImageRequest
import com.soltefen.barry.model.Moment

fun SimpleDraweeView.setMoment(moment: Moment, playAnimation: Boolean = false) {
    controller = Fresco.newDraweeControllerBuilder()
            .setLowResImageRequest(ImageRequest.fromUri(moment.lowResUri()))
            .setImageRequest(ImageRequest.fromUri(moment.uri()))
            .setAutoPlayAnimations(playAnimation)
            .setOldController(controller)
            .build()
}

fun SimpleDraweeView.setImageURL(url: String?) {
    // A null url leaves the current image untouched.
    url?.let { setImageURI(Uri.parse(it)) }
}

fun SimpleDraweeView.setImageURL(url: String?, defaultRes: Int) {
    if (url == null) setImageURI(Uri.parse("res:/$defaultRes"))
    else setImageURL(url)
}
