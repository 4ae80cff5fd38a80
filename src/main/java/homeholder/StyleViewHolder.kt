/*
 * Keeps a style item's binding for direct access to its views.
 */
package homeholder

import androidx.recyclerview.widget.RecyclerView
import databinding.ItemStyleBinding

class StyleViewHolder(val binding: ItemStyleBinding) : RecyclerView.ViewHolder(binding.root)
