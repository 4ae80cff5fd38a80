/*
 * Keeps a gallery item's binding for direct access to its views.
 */
package galleryholder

import androidx.recyclerview.widget.RecyclerView
import databinding.ItemGalleryBinding

class GalleryViewHolder(val binding: ItemGalleryBinding) : RecyclerView.ViewHolder(binding.root)
