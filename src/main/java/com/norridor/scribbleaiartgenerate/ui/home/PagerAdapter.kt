/*
 * Feeds a pager of style previews and loads each StyleData's onboard image into the page's single
 * ImageView. Each image gets its position as its transition name. A tap hands the style, that
 * image view and the position to listener, which gives the receiver a view with a unique
 * transition name. Taps are ignored when listener is null.
 */
package com.norridor.scribbleaiartgenerate.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.norridor.scribbleaiartgenerate.R
import com.norridor.scribbleaiartgenerate.model.StyleData
import com.norridor.scribbleaiartgenerate.utils.setOnDebouncedClickListener
import databinding.ItemViewpagerBinding
import homeholder.PagerViewHolder

class PagerAdapter(private val items: ArrayList<StyleData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: ((StyleData, View, Int) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as PagerViewHolder) {
            val style = items[position]
            Glide.with(itemView)
                .load(style.onboard)
                .into(binding.imgBefore)
            // Names are unique per page, so page 2 gets "2". The position is the one captured at
            // bind time and is not re-read when the page is tapped.
            ViewCompat.setTransitionName(binding.imgBefore, position.toString())
            itemView.setOnDebouncedClickListener {
                listener?.invoke(style, binding.imgBefore, position)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_viewpager, parent, false)
        // If img_before is missing, this throws with the resource name in the message. The layout
        // root must be a FrameLayout for the cast below.
        val imgBefore = ViewBindings.findChildViewById<ImageView>(view, R.id.img_before)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.img_before)
            )
        return PagerViewHolder(ItemViewpagerBinding(view as FrameLayout, imgBefore))
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
