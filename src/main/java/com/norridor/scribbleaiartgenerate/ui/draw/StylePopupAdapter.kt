/*
 * Lists style choices in a RecyclerView with one selected row. Selection is kept both in each
 * StyleData.isSelected and in selectedPosition. A tap on another row clears the old row, marks the
 * new one, redraws both and reports the chosen style through onStyleSelected. The selected row
 * hides its name label.
 */
package com.norridor.scribbleaiartgenerate.ui.draw

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.norridor.scribbleaiartgenerate.R
import com.norridor.scribbleaiartgenerate.model.StyleData
import com.norridor.scribbleaiartgenerate.utils.setOnDebouncedClickListener
import common.StyleViewHolder
import databinding.ItemPopupStyleBinding

class StylePopupAdapter(private val styles: List<StyleData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
  var onStyleSelected: ((StyleData) -> Unit)? = null
  /**
   * Starts at 0, so a tap on the first row is ignored until another row has been chosen.
   */
  var selectedPosition = 0
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_popup_style, parent, false)

    // Bind the layout; the id of the first missing required view is reported
    var missingId = R.id.img_style
    // The same hand binding as the prompt dialog: missingId names the view whose lookup failed.
    val imgStyle = ViewBindings.findChildViewById<ImageView>(view, R.id.img_style)
    if (imgStyle != null) {
      missingId = R.id.tv_name_style
      val tvNameStyle = ViewBindings.findChildViewById<TextView>(view, R.id.tv_name_style)
      if (tvNameStyle != null) {
        return StyleViewHolder(
            ItemPopupStyleBinding(
            view as ConstraintLayout,
            imgStyle,
            tvNameStyle
        ))
      }
    }
    val resourceName = view.resources.getResourceName(missingId)
    throw NullPointerException("Missing required view with ID: " + resourceName)
  }

  override fun getItemCount(): Int {
    return styles.count()
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    holder as StyleViewHolder
    val style = styles[position]
      // Visibility is set both ways because a recycled holder keeps the previous row's state.
      holder.binding.tvNameStyle.isVisible = !style.isSelected
    holder.binding.tvNameStyle.text = style.name
    Glide.with(holder.itemView).load(style.image).into(holder.binding.imgStyle)

    holder.itemView.setOnDebouncedClickListener {
      // Example: with row 0 selected, tapping row 2 clears and redraws row 0, marks and redraws
      // row 2, sets selectedPosition to 2 and sends row 2's style.
      if(position == selectedPosition) return@setOnDebouncedClickListener
      // The old row is cleared while selectedPosition still points at it. Updating
      // selectedPosition first would clear the new row instead. -1 means no row is selected.
      if (selectedPosition >= 0) {
        styles[selectedPosition].isSelected = false
        notifyItemChanged(selectedPosition)
      }
      style.isSelected = true
      notifyItemChanged(position)
      selectedPosition = position
      onStyleSelected?.invoke(style)
    }
  }
}
