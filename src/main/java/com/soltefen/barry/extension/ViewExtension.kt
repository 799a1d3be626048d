/*
 * Extension functions that resize, position, show, hide and animate a view by rewriting its layout
 * params or visibility. Each setter changes the view's existing params and assigns them back, so
 * the view requests a new layout. The casts assume the parent's params type (margin or relative)
 * and throw otherwise. Dp values go through dpToPx before reaching the params.
 */
package com.soltefen.barry.extension

import android.support.percent.PercentFrameLayout
import android.support.percent.PercentLayoutHelper
import android.support.percent.PercentRelativeLayout
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.RelativeLayout

private fun dpToPx(value: Int) = value.dpToPx()

fun View.setSizeWithDp(width: Int, height: Int) {
    // Only positive sizes are converted; zero and negatives such as MATCH_PARENT (-1) or
    // WRAP_CONTENT (-2) pass through unchanged.
    setSizeWithPx(if (width > 0) dpToPx(width) else width, if (height > 0) dpToPx(height) else height)
}

fun View.setSizeWithPx(size: Pair<Int, Int>) {
    setSizeWithPx(size.first, size.second)
}

fun View.setSizeWithPx(width: Int, height: Int) {
    layoutParams = layoutParams.apply {
        this.width = width
        this.height = height
    }
}

fun View.setSizeWithPercent(width: Float, height: Float) {
    var percentLayoutInfo: PercentLayoutHelper.PercentLayoutInfo? = null

    val params = layoutParams
    // Params of any other type leave the percentages untouched, though they are still assigned
    // back below.
    if (params is PercentRelativeLayout.LayoutParams) {
        percentLayoutInfo = params.percentLayoutInfo
    } else if (params is PercentFrameLayout.LayoutParams) {
        percentLayoutInfo = params.percentLayoutInfo
    }

    // The percent library stores these as fractions, so 0.5f means half the parent.
    percentLayoutInfo?.widthPercent = width
    percentLayoutInfo?.heightPercent = height

    layoutParams = params
}

fun View.setMarginWithDp(left: Int, top: Int, right: Int, bottom: Int) {
    layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
        setMargins(dpToPx(left), dpToPx(top), dpToPx(right), dpToPx(bottom))
    }
}

fun View.setTopMarginWithDp(top: Int) {
    // Every other margin is set to zero rather than kept.
    setMarginWithDp(0, top, 0, 0)
}

fun View.setRightMarginWithDp(right: Int) {
    setMarginWithDp(0, 0, right, 0)
}

/* toRightOf toLeftOf方法，请务必看清楚再使用
   例如让A在B的左边，使用的方法是 a.toLeftOf(b.id)
 */

fun View.toLeftOf(id: Int) {
    // Rules accumulate: earlier rules stay until overwritten, so calls with different verbs all
    // apply together.
    layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
        addRule(RelativeLayout.LEFT_OF, id)
    }
}

fun View.toRightOf(id: Int) {
    layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
        addRule(RelativeLayout.RIGHT_OF, id)
    }
}

/* above below方法，请务必看清楚再使用
   例如让A在B的上方，使用的方法是 a.above(b.id)
 */

fun View.above(id: Int) {
    layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
        addRule(RelativeLayout.ABOVE, id)
    }
}

fun View.below(id: Int) {
    layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
        addRule(RelativeLayout.BELOW, id)
    }
}

fun View.clearRelativeRules() {
    // Writes -1 into the same four rules that the methods above set.
    layoutParams = (layoutParams as RelativeLayout.LayoutParams).apply {
        addRule(RelativeLayout.ABOVE, -1)
        addRule(RelativeLayout.BELOW, -1)
        addRule(RelativeLayout.LEFT_OF, -1)
        addRule(RelativeLayout.RIGHT_OF, -1)
    }
}

fun View.setVisible() {
    visibility = View.VISIBLE
}

fun View.setInvisible() {
    visibility = View.INVISIBLE
}

fun View.setGone() {
    visibility = View.GONE
}

fun View.animateTopMargin(valueFromInDP: Int, valueToInDP: Int, duration: Long = 300) {
    val animation = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                val fromValue = dpToPx(valueFromInDP)
                val toValue = dpToPx(valueToInDP)
                // Linear step per frame: going from 0 to 40 px, interpolatedTime 0.5 gives 20 px.
                // The margin stays in the params after the animation ends.
                topMargin = ((toValue - fromValue) * interpolatedTime).toInt() + fromValue
            }
        }
    }

    animation.duration = duration
    startAnimation(animation)
}

fun View.animateHide(duration: Long = 300) {
    // Only alpha changes and visibility stays as it was, so a hidden view keeps its layout space.
    animate().alpha(0f).setDuration(duration).start()
}

fun View.animateShow(duration: Long = 300) {
    animate().alpha(1f).setDuration(duration).start()
}
