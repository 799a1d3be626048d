/*
 * Builds a vertical, horizontally centred column with a circular image over a white name label,
 * with all sizes given in dp through dpToPx. Callers fill it after construction with setAvatarURL
 * and setName. smallAvatar replaces the image size that init sets, so the column can be used in a
 * smaller form.
 */
package com.soltefen.barry.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.soltefen.barry.R
import com.soltefen.barry.extension.dpToPx
import com.soltefen.barry.extension.setImageURL
import com.soltefen.barry.extension.setSizeWithDp

// A baby's round avatar with the name below it, as the feed header shows them
class AvatarView(context: Context) : LinearLayout(context) {

    private val avatar = SimpleDraweeView(context)
    private val name = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        setPadding(8.dpToPx(), 0, 8.dpToPx(), 0)
        avatar.hierarchy.roundingParams = RoundingParams.asCircle()
        // The placeholder shows until setAvatarURL loads an image, and the same drawable is passed
        // to setImageURL for that call.
        avatar.hierarchy.setPlaceholderImage(R.drawable.image_baby_head_rounded)
        addView(avatar, LayoutParams(72.dpToPx(), 72.dpToPx()))
        name.setTextColor(ContextCompat.getColor(context, R.color.white))
        addView(name, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setAvatarURL(url: String?) {
        avatar.setImageURL(url, R.drawable.image_baby_head_rounded)
    }

    fun setName(name: String) {
        this.name.text = name
    }

    /**
     * Replaces the 72 by 72 dp set in init with 48 by 48 dp; the padding and label stay as they
     * were.
     */
    fun smallAvatar() {
        avatar.setSizeWithDp(48, 48)
    }
}
