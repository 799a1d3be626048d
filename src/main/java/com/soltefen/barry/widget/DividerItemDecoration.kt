/*
 * Puts a drawable divider before each item except the first in a horizontal RecyclerView.
 * getItemOffsets reserves the divider's intrinsic width to the left of the item, and onDraw paints
 * the divider into that gap.
 */
package com.soltefen.barry.widget

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.support.v7.widget.RecyclerView
import android.view.View

// Draws the divider between the items of a horizontal list
class DividerItemDecoration(private val divider: Drawable) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Position 0 gets no offset, so n items have n - 1 gaps; a view being removed reports a
        // negative position and gets no offset either.
        if (parent.getChildAdapterPosition(view) > 0) outRect.left = divider.intrinsicWidth
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) > 0) {
                // The divider's right edge is the child's left edge minus its left margin; e.g.
                // left 120, margin 0 and width 2 draw from x 118 to 120.
                val right = child.left - (child.layoutParams as RecyclerView.LayoutParams).leftMargin
                divider.setBounds(right - divider.intrinsicWidth, child.top, right, child.bottom)
                divider.draw(canvas)
            }
        }
    }
}
