/*
 * Binds each Moment to a row. Text moments show only their text. Other moments show an image sized
 * by Global.fitScreenWidthSize, a caption when content is non-empty, and a play icon only for
 * "video". Tapping a video row opens VideoActivity with the moment, or shows a toast while
 * video_path is null. Owners replace the public moments list and must call notifyDataSetChanged
 * themselves, as CollectionActivity does.
 */
package com.soltefen.barry.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.soltefen.barry.R
import com.soltefen.barry.extension.inflate
import com.soltefen.barry.extension.setGone
import com.soltefen.barry.extension.setMoment
import com.soltefen.barry.extension.setSizeWithPx
import com.soltefen.barry.extension.setVisible
import com.soltefen.barry.model.Moment
import com.soltefen.barry.util.Global
import kotlinx.android.synthetic.main.item_view_collection.view.*

class CollectionAdapter(var moments: List<Moment>) : android.support.v7.widget.RecyclerView.Adapter<CollectionAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder = ViewHolder(parent?.inflate(R.layout.item_view_collection))

    // The count reads the current list, so a reassigned list is used on the next layout pass after
    // notification.
    override fun getItemCount() = moments.size

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.bindImage(moments[position])
    }

    class ViewHolder(itemView: View?) : android.support.v7.widget.RecyclerView.ViewHolder(itemView) {
        /**
         * Holders are recycled, so image, text and play visibility is set on both paths rather than
         * relying on the previous moment's state.
         */
        fun bindImage(moment: Moment) {
            if (moment.type == "text") {
                itemView.image.setGone()
                itemView.play.setGone()
                itemView.text.setVisible()
                itemView.text.text = moment.content
            } else {
                itemView.image.setVisible()
                // The size is set from picture_width and picture_height before setMoment, so the
                // view has its final dimensions when the image is applied.
                itemView.image.setSizeWithPx(Global.fitScreenWidthSize(moment.picture_width, moment.picture_height))
                itemView.image.setMoment(moment, true)
                if (moment.content.isNullOrEmpty()) {
                    itemView.text.setGone()
                } else {
                    itemView.text.setVisible()
                    itemView.text.text = moment.content
                }
                // Any type other than "text" or "video" gets an image with no play icon.
                itemView.play.visibility = if (moment.type == "video") View.VISIBLE else View.GONE
            }
            // The listener is replaced on every bind, so a recycled row never acts on the previous
            // moment, and taps on non-video rows do nothing.
            itemView.setOnClickListener {
                if (moment.type == "video") {
                    // A null video_path shows the video_transforming message instead of opening
                    // the player.
                    if (moment.video_path == null) {
                        Toast.makeText(itemView.context, R.string.video_transforming, Toast.LENGTH_LONG).show()
                    } else {
                        val intent = Intent(itemView.context, VideoActivity::class.java)
                        // The whole moment is passed as an extra, so Moment must be a type
                        // putExtra accepts.
                        intent.putExtra("moment", moment)
                        itemView.context.startActivity(intent)
                    }
                }
            }
        }
    }
}
