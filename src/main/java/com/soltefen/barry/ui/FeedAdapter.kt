/*
 * Shows a scrolling feed as one flat list of rows: a header, then each feed's main row followed by
 * one row per comment, then an optional loading-more row. initItemIndices rebuilds the row table
 * from feeds and hasNext, and every count, view type and bind lookup reads that table. The public
 * update methods change the data, rebuild the table, then send RecyclerView the matching change
 * notices. hasNext must already hold its new value when updateFeeds or appendFeeds runs, because
 * both read it while rebuilding.
 */
package com.soltefen.barry.ui

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.soltefen.barry.R
import com.soltefen.barry.extension.clearRelativeRules
import com.soltefen.barry.extension.below
import com.soltefen.barry.extension.dpToPx
import com.soltefen.barry.extension.inflate
import com.soltefen.barry.extension.orientations
import com.soltefen.barry.extension.setGone
import com.soltefen.barry.extension.setImageURL
import com.soltefen.barry.extension.setMoment
import com.soltefen.barry.extension.setSizeWithPercent
import com.soltefen.barry.extension.setSizeWithPx
import com.soltefen.barry.extension.setVisible
import com.soltefen.barry.extension.toRightOf
import com.soltefen.barry.model.Comment
import com.soltefen.barry.model.Feed
import com.soltefen.barry.model.Moment
import com.soltefen.barry.util.Global
import com.soltefen.barry.widget.AvatarView
import kotlinx.android.synthetic.main.item_view_feed_comment.view.*
import kotlinx.android.synthetic.main.item_view_feed_header.view.*
import kotlinx.android.synthetic.main.item_view_feed_main.view.*

class FeedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // View type codes returned by getItemViewType; onCreateViewHolder builds the loading-more
    // holder for any code other than the first three.
    private var VIEW_TYPE_HEADER = 0
    private val VIEW_TYPE_MAIN = 1
    private val VIEW_TYPE_COMMENT = 2
    private val VIEW_TYPE_LOADING_MORE = 3

    // One entry per adapter position. For example, two feeds with 2 and 0 comments and hasNext
    // true give header, main0, comment0.0, comment0.1, main1, loading: 6 positions.
    private val itemIndices : MutableList<FeedItemIndex> = arrayListOf()

    var hasNext = false
    private var feeds: MutableList<Feed> = arrayListOf()

    // Rebuilds the table from scratch, so it must run after any change to feeds, their comments or
    // hasNext, before positions are read or notified.
    private fun initItemIndices() {
        itemIndices.clear()
        itemIndices.add(FeedItemIndex(-1, VIEW_TYPE_HEADER, 0))
        feeds.withIndex().forEach { (feedIndex, feed) ->
            itemIndices.add(FeedItemIndex(feedIndex, VIEW_TYPE_MAIN, 0))
            feed.comments.withIndex().forEach { (commentIndex, _) ->
                itemIndices.add(FeedItemIndex(feedIndex, VIEW_TYPE_COMMENT, commentIndex))
            }
        }
        if (hasNext) itemIndices.add(FeedItemIndex(-1, VIEW_TYPE_LOADING_MORE, 0))
    }

    // Replaces all feeds and redraws the whole list, so no position bookkeeping is needed.
    fun updateFeeds(feeds: List<Feed>) {
        this.feeds.clear()
        this.feeds.addAll(feeds)
        initItemIndices()
        notifyDataSetChanged()
    }

    // oldSize is read before the new feeds are added. Example: header, main0, loading with hasNext
    // still true gives oldSize 2; appending one feed with one comment gives 5 rows, newSize 4, so
    // positions 2 and 3 are reported as inserted.
    fun appendFeeds(feeds: List<Feed>) {
        if (!hasNext) notifyItemRemoved(itemCount - 1)

        val oldSize = itemCount - 1
        this.feeds.addAll(feeds)
        initItemIndices()
        val newSize = if (hasNext) itemCount - 1 else itemCount
        notifyItemRangeInserted(oldSize, newSize - oldSize)
    }

    // Announces removal of the last position while the table still holds the loading row, then
    // rebuilds so the item count drops by one to match. It does nothing when no loading row
    // exists.
    fun removeLoadingMore() {
        if (hasNext) {
            notifyItemRemoved(itemCount - 1)
            hasNext = false
            initItemIndices()
        }
    }

    // The header always sits at position 0.
    fun notifyHeaderUpdated() {
        //header view
        notifyItemChanged(0)
    }

    // A feed's main row and its comment rows are contiguous, so the first and last matches bound
    // them. Example: feed 0 with 2 comments spans positions 1 to 3, a range of 3.
    fun notifyFeedUpdated(feedIndex: Int) {
        val startIndex = itemIndices.indexOfFirst { it.feedIndex == feedIndex }
        val endIndex = itemIndices.indexOfLast { it.feedIndex == feedIndex }
        notifyItemRangeChanged(startIndex, endIndex - startIndex + 1)
    }

    // The new comment is expected at the end of that feed's comments, since the last row of the
    // feed is the position announced as inserted.
    fun notifyCommentAdded(feedIndex: Int) {
        initItemIndices()
        notifyItemInserted(itemIndices.indexOfLast { it.feedIndex == feedIndex })
    }

    override fun getItemCount(): Int {
        return itemIndices.size
    }

    override fun getItemViewType(position: Int): Int {
        return itemIndices[position].type
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
        return when (viewType) {
            VIEW_TYPE_HEADER -> HeaderViewHolder(parent?.inflate(R.layout.item_view_feed_header))
            VIEW_TYPE_MAIN -> MainViewHolder(parent?.inflate(R.layout.item_view_feed_main))
            VIEW_TYPE_COMMENT -> CommentViewHolder(parent?.inflate(R.layout.item_view_feed_comment))
            else -> LoadingMoreViewHolder(parent?.inflate(R.layout.item_view_feed_loading_more))
        }
    }

    // The loading-more holder binds nothing, and the header ignores the table entry.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        val indices = itemIndices[position]
        when (holder) {
            is HeaderViewHolder -> holder.setAvatars()
            is MainViewHolder -> holder.bindFeed(feeds[indices.feedIndex], indices.feedIndex)
            is CommentViewHolder -> {
                val comment = feeds[indices.feedIndex].comments[indices.indexInType]
                holder.bindComment(comment)
            }
        }

    }

    // feedIndex is -1 for the header and loading rows. indexInType is the comment index for
    // comment rows and 0 otherwise.
    private data class FeedItemIndex(val feedIndex: Int, val type: Int, val indexInType: Int)

    class MainViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        fun bindFeed(feed: Feed, feedIndex : Int) {
            // The first feed sits flush under the header; every later feed gets 32dp of top
            // spacing.
            itemView.setPadding(0, if (feedIndex == 0) 0 else 32.dpToPx(), 0, 0)
            val baby = Global.babyWithId(feed.baby_id)
            baby?.let {
                itemView.baby_avatar.setImageURL(baby.avatar.rounded, R.drawable.image_baby_head_rounded)
            }
            itemView.baby_name.text = baby?.displayName()
            // relations without a string resource are shown as they are
            val relationId = Global.relationStringRes[feed.relations[0]] ?: -1
            val relation: String
            if (relationId == -1) {
                relation = feed.relations[0]
            } else {
                relation = itemView.context.getString(relationId)
            }
            itemView.event_author.text = itemView.context.getString(R.string.who_and_when, baby?.displayName(), relation, feed.untilNow(itemView.context))

            // INVISIBLE rather than GONE keeps the count's space; the count shows only above three
            // pictures.
            itemView.photos_count.visibility = if (feed.counts.pictures > 3) View.VISIBLE else View.INVISIBLE
            itemView.photos_count.text = feed.counts.pictures.toString()
            // Caption visibility set here is overridden below for text-layout feeds, so this step
            // must stay before that branch.
            itemView.event_text.visibility = if (feed.caption.isNullOrEmpty()) View.GONE else View.VISIBLE
            itemView.event_text.text = feed.caption
            itemView.event_like.text = itemView.context.getString(R.string.like, feed.counts.likes)
            itemView.event_comment.text = itemView.context.getString(R.string.comment, feed.comments.size)
            itemView.icon_like.setImageResource(if (feed.liked) R.drawable.icon_liked else R.drawable.icon_like)

            // The divider between likes and comments shows only when both exist; with no likes
            // both views are removed from the layout.
            if (feed.likes.size > 0) {
                itemView.liked_by.setVisible()
                itemView.liked_by_divider.visibility = if (feed.comments.size > 0) View.VISIBLE else View.INVISIBLE
                itemView.liked_by.text = feed.likes.joinToString(separator = itemView.context.getString(R.string.liked_by_separator), transform = LikeDisplayNameFunction)
            } else {
                itemView.liked_by.setGone()
                itemView.liked_by_divider.setGone()
            }

            // Text feeds show the first moment's content in place of the caption, so moments must
            // not be empty for this layout.
            if (feed.layout == "text") {
                itemView.photos_layout.setGone()
                itemView.event_text.setVisible()
                itemView.event_text.text = feed.moments[0].content
            } else {
                itemView.photos_layout.setVisible()
                bindMoments(feed.moments)
            }

            // Listeners are set again on every bind because holders are recycled across feeds and
            // each listener keeps its own feed.
            itemView.photos_layout.setOnClickListener(FeedClickListener(feed))
            itemView.event_text.setOnClickListener(FeedClickListener(feed))
            itemView.like_layout.setOnClickListener(FeedLikeClickListener(feed, this, feedIndex, feed))
            itemView.comment_layout.setOnClickListener(FeedCommentClickListener(feed, this, feedIndex, feed))

        }

        /**
         * Chooses a container height from the moment count and the orientation counts n and p,
         * then arranges the image views. Example with Global.width 1080: one image with n == 1
         * gives 1080×720, two images with a portrait give 1080×675, three mixed images give
         * 1080×720. Null lists and counts other than 1 to 3 change nothing, so a recycled view
         * keeps its earlier layout.
         */
        private fun bindMoments(images : List<Moment>?) {
            images?.let {
                val (n, p) = it.orientations()
                when (it.size) {
                    1 -> {
                        prepareOneImage()
                        if (n == 1) {
                            //one landscape
                            itemView.photos_layout.setSizeWithPx(Global.width, (Global.width * 2f / 3).toInt())
                        } else {
                            //one square or portrait
                            itemView.photos_layout.setSizeWithPx(Global.width, Global.width)
                        }
                        onePhoto()
                        itemView.image_1.setMoment(it[0])
                    }
                    2 -> {
                        prepareTwoImages()
                        if (p > 0) {
                            //has portrait
                            itemView.photos_layout.setSizeWithPx(Global.width, (Global.width * 5f / 8).toInt())
                            if (p == 2) twoPortrait() else oneLandscapeOnePortrait()
                        } else {
                            //two square or landscapes
                            itemView.photos_layout.setSizeWithPx(Global.width, Global.width)
                            twoLandscapes()
                        }
                        itemView.image_1.setMoment(it[0])
                        itemView.image_2.setMoment(it[1])
                    }
                    3 -> {
                        prepareThreeImages()

                        if (n == 3 || p == 3) {
                            itemView.photos_layout.setSizeWithPx(Global.width, Global.width)
                            if (n == 3) threeLandscapes() else threePortraits()
                        } else {
                            itemView.photos_layout.setSizeWithPx(Global.width, (Global.width * 2f / 3).toInt())
                            threeSquares()
                        }
                        itemView.image_1.setMoment(it[0])
                        itemView.image_2.setMoment(it[1])
                        itemView.image_3.setMoment(it[2])
                    }
                }
            }
        }

        /**
         * Each prepare step resets padding, and for the second and third images their relative
         * rules, left over from a recycled view's earlier layout; without this old below or
         * right-of rules would mix with the new ones.
         */
        private fun prepareOneImage() {
            itemView.image_1.setPadding(0,0,0,0)
            itemView.image_2.visibility = View.GONE
            itemView.image_3.visibility = View.GONE
        }

        private fun prepareTwoImages() {
            itemView.image_1.setPadding(0,0,0,0)
            itemView.image_2.visibility = View.VISIBLE
            itemView.image_2.clearRelativeRules()
            itemView.image_2.setPadding(0,0,0,0)
            itemView.image_3.visibility = View.GONE
        }

        private fun prepareThreeImages() {
            itemView.image_1.setPadding(0,0,0,0)
            itemView.image_2.visibility = View.VISIBLE
            itemView.image_2.clearRelativeRules()
            itemView.image_2.setPadding(0,0,0,0)
            itemView.image_3.visibility = View.VISIBLE
            itemView.image_3.clearRelativeRules()
            itemView.image_3.setPadding(0,0,0,0)
        }

        /**
         * The single image fills the whole container.
         */
        private fun onePhoto() {
            itemView.image_1.setSizeWithPercent(1f, 1f)
        }

        /**
         * Splits the width 5/8 to 3/8 side by side; the 1dp paddings on facing edges make a 2dp
         * gap.
         */
        private fun oneLandscapeOnePortrait() {
            //one landscape & one portrait
            itemView.image_1.setSizeWithPercent(5f / 8, 1f)
            itemView.image_1.setPadding(0, 0, 0, 1.dpToPx())
            itemView.image_2.setSizeWithPercent(3f / 8, 1f)
            itemView.image_2.toRightOf(R.id.image_1)
            itemView.image_2.setPadding(1.dpToPx(), 0, 0, 0)
        }

        /**
         * Stacks two full-width halves with a 2dp gap between them.
         */
        private fun twoLandscapes() {
            itemView.image_1.setSizeWithPercent(1f, 0.5f)
            itemView.image_1.setPadding(0, 0, 0, 1.dpToPx())
            itemView.image_2.setSizeWithPercent(1f, 0.5f)
            itemView.image_2.below(R.id.image_1)
            itemView.image_2.setPadding(0, 1.dpToPx(), 0, 0)
        }

        /**
         * Places two half-width images side by side.
         */
        private fun twoPortrait() {
            itemView.image_1.setSizeWithPercent(0.5f, 1f)
            itemView.image_1.setPadding(0, 0, 1.dpToPx(), 0)
            itemView.image_2.setSizeWithPercent(0.5f, 1f)
            itemView.image_2.toRightOf(R.id.image_1)
            itemView.image_2.setPadding(1.dpToPx(), 0, 0, 0)
        }

        /**
         * One full-width image takes the top 5/8 of the height; the other two share the bottom 3/8
         * side by side.
         */
        private fun threeLandscapes() {
            itemView.image_1.setSizeWithPercent(1f, 5f / 8)
            itemView.image_1.setPadding(0, 0, 0, 1.dpToPx())
            itemView.image_2.setSizeWithPercent(0.5f, 3f / 8)
            itemView.image_2.below(R.id.image_1)
            itemView.image_2.setPadding(0, 1.dpToPx(), 1.dpToPx(), 0)
            itemView.image_3.setSizeWithPercent(0.5f, 3f / 8)
            itemView.image_3.below(R.id.image_1)
            itemView.image_3.toRightOf(R.id.image_2)
            itemView.image_3.setPadding(1.dpToPx(), 1.dpToPx(), 0, 0)
        }

        /**
         * A tall image takes the left 5/8 of the width; the other two stack on the right, each
         * half the height.
         */
        private fun threePortraits() {
            itemView.image_1.setSizeWithPercent(5f / 8, 1f)
            itemView.image_1.setPadding(0, 0, 1.dpToPx(), 0)
            itemView.image_2.setSizeWithPercent(3f / 8, 0.5f)
            itemView.image_2.toRightOf(R.id.image_1)
            itemView.image_2.setPadding(1.dpToPx(), 0, 0, 1.dpToPx())
            itemView.image_3.setSizeWithPercent(3f / 8, 0.5f)
            itemView.image_3.toRightOf(R.id.image_1)
            itemView.image_3.below(R.id.image_2)
            itemView.image_3.setPadding(1.dpToPx(), 1.dpToPx(), 0, 0)
        }

        /**
         * Same shape as the three-portrait layout, but with a roughly two-thirds to one-third
         * width split.
         */
        private fun threeSquares() {
            itemView.image_1.setSizeWithPercent(0.667f, 1f)
            itemView.image_1.setPadding(0, 0, 1.dpToPx(), 0)
            itemView.image_2.setSizeWithPercent(0.333f, 0.5f)
            itemView.image_2.toRightOf(R.id.image_1)
            itemView.image_2.setPadding(1.dpToPx(), 0, 0, 1.dpToPx())
            itemView.image_3.setSizeWithPercent(0.333f, 0.5f)
            itemView.image_3.toRightOf(R.id.image_1)
            itemView.image_3.below(R.id.image_2)
            itemView.image_3.setPadding(1.dpToPx(), 1.dpToPx(), 0, 0)
        }

    }

    private class CommentViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        fun bindComment(comment: Comment) {
            // The author's display name is formatted through the name_with_suffix string before
            // the comment text.
            itemView.comment_author.text = itemView.context.getString(R.string.name_with_suffix, comment.display_name)
            itemView.comment_text.text = comment.content
        }
    }

    private class LoadingMoreViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

    }

    private class HeaderViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        fun setAvatars() {
            // Clears earlier avatars first, because the header is rebound on each change and would
            // otherwise add duplicates.
            itemView.avatars_layout.removeAllViews()
            itemView.setting.setOnClickListener(HeaderSettingClickListener)

            // The logo shows only when there are no babies; otherwise it stays INVISIBLE, keeping
            // its space.
            if (Global.babies.size == 0) {
                itemView.logo.visibility = View.VISIBLE
            } else {
                itemView.logo.visibility = View.INVISIBLE
                // At most three avatars are shown, all small when there is more than one baby.
                // Example: five babies give three small avatars plus the more tile added below,
                // four children in all.
                Global.babies.take(3).forEach {
                    AvatarView(itemView.context).apply {
                        setAvatarURL(it.avatar.rounded)
                        setName(it.displayName())

                        if (Global.babies.size > 1) smallAvatar()

                    }.also { itemView.avatars_layout.addView(it) }
                }

                if (Global.babies.size > 3) {
                    AvatarView(itemView.context).apply {
                        setAvatarURL("res:/" + R.drawable.image_more_babies)
                        smallAvatar()
                        setOnClickListener(HeaderMoreBabiesClickListener)
                    }.also { itemView.avatars_layout.addView(it) }
                }
            }
        }
    }
}
