/*
 * Lists the available styles as cards, each showing the style image and its name, and reports a
 * tapped card's StyleData through listener. onCreateViewHolder looks up both child views by id and
 * builds the binding itself. It fails at once when the item layout lacks either view.
 */
package com.norridor.scribbleaiartgenerate.ui.home

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.norridor.scribbleaiartgenerate.R
import com.norridor.scribbleaiartgenerate.model.StyleData
import com.norridor.scribbleaiartgenerate.utils.setOnDebouncedClickListener
import databinding.ItemStyleBinding
import homeholder.StyleViewHolder

class StyleAdapter(private val items: List<StyleData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: ((StyleData) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        with(holder as StyleViewHolder) {
            val style = items[position]
            Glide.with(itemView)
                .load(style.image)
                .into(binding.imgStyle)
            binding.tvNameStyle.text = style.name
            // The style is captured at bind time, and a recycled holder gets a new click listener
            // on each bind.
            itemView.setOnDebouncedClickListener {
                listener?.invoke(style)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_style, parent, false)
        // id of the view looked up last, reported when it is missing
        var missingId = R.id.img_style
        // The lookups run in order, and missingId advances only after a success, so the exception
        // names the first missing view. For example, a layout with img_style but no tv_name_style
        // reports tv_name_style.
        val imgStyle = ViewBindings.findChildViewById<ImageView>(view, R.id.img_style)
        if (imgStyle != null) {
            missingId = R.id.tv_name_style
            val tvNameStyle = ViewBindings.findChildViewById<TextView>(view, R.id.tv_name_style)
            if (tvNameStyle != null) {
                // The layout root must be a CardView, or this cast throws.
                return StyleViewHolder(ItemStyleBinding(view as CardView, imgStyle, tvNameStyle))
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
