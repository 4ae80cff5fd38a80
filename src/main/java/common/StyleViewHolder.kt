/*
 * Keeps one popup style row's binding so an adapter can reach its views.
 */
package common

import androidx.recyclerview.widget.RecyclerView
import databinding.ItemPopupStyleBinding

class StyleViewHolder(val binding: ItemPopupStyleBinding) : RecyclerView.ViewHolder(binding.root)
