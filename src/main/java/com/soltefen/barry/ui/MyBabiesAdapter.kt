/*
 * Shows the shared Global.babies list, the same list MyBabiesActivity appends to, so any change to
 * it must be followed by a notify call. Item count and binding both read that list directly, and
 * each row shows the baby's avatar, name and age.
 */
package com.soltefen.barry.ui

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.soltefen.barry.R
import com.soltefen.barry.extension.inflate
import com.soltefen.barry.extension.setImageURL
import com.soltefen.barry.model.Baby
import com.soltefen.barry.util.Global

import kotlinx.android.synthetic.main.item_view_my_baby.view.*

class MyBabiesAdapter : RecyclerView.Adapter<MyBabiesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder? {
        return MyBabiesAdapter.ViewHolder(parent?.inflate(R.layout.item_view_my_baby))
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        holder?.bindBaby(Global.babies[position], position)
    }

    override fun getItemCount(): Int {
        return Global.babies.size
    }


    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {

        fun bindBaby(baby: Baby, position: Int) {
            with(itemView) {
                baby_avatar.setImageURL(baby.avatar.rounded, R.drawable.image_baby_head_rounded)
                baby_name.text = baby.name
                baby_age.text = baby.age(context)
                // Both branches are set because holders are recycled; hiding it at position 0
                // means three rows show two dividers.
                divider.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
            }
        }
    }
}
