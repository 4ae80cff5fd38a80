/*
 * Keeps one pager page's binding for direct access to its views.
 */
package homeholder

import androidx.recyclerview.widget.RecyclerView
import databinding.ItemViewpagerBinding

class PagerViewHolder(val binding: ItemViewpagerBinding) : RecyclerView.ViewHolder(binding.root)
