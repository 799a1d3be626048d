/*
 * Binds each Moment to a SimpleDraweeView that is sized to the picture's aspect ratio and loaded
 * from the low-resolution URI. The list is laid out horizontally in InvitationDialogFragment, and
 * only the two ends of the strip get outer spacing.
 */
package com.soltefen.barry.widget

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.facebook.drawee.view.SimpleDraweeView
import com.soltefen.barry.R
import com.soltefen.barry.extension.inflate
import com.soltefen.barry.extension.setMarginWithDp
import com.soltefen.barry.model.Moment

class InvitationMomentAdapter(val moments: List<Moment>) :
        RecyclerView.Adapter<InvitationMomentAdapter.ViewHolder>() {

    override fun getItemCount() = moments.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflate(R.layout.item_view_invitation)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val moment = moments[position]

        // The root of item_view_invitation must be a SimpleDraweeView, or this cast throws.
        val imageView = holder.itemView as SimpleDraweeView
        // The 1.0f forces float division. A 1200 by 800 picture gives 1.5, whereas integer
        // division would give 1.
        imageView.aspectRatio = moment.picture_width * 1.0f / moment.picture_height
        // Only the first and last items get an outer horizontal margin
        if (position == 0) {
            // With a single item, position 0 matches first, so that item gets only a left outer
            // margin.
            imageView.setMarginWithDp(10, 10, 0, 10)
        } else if (position == itemCount - 1) {
            imageView.setMarginWithDp(0, 10, 10, 10)
        } else {
            // Margins are set on every bind because recycled views carry over margins from their
            // previous position.
            imageView.setMarginWithDp(0, 10, 0, 10)
        }
        imageView.setImageURI(moment.lowResUri())
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
