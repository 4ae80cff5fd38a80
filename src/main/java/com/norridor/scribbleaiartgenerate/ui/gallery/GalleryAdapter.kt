/*
 * Shows saved images as a RecyclerView grid, and each row loads its picture from the app-private
 * "history" directory using the row's imagePath. The adapter keeps a reference to the caller's
 * list, so changes to that list appear only after the caller notifies the adapter. Taps and long
 * presses go to listener with the item and its current position, and nothing happens when listener
 * is null.
 */
package com.norridor.scribbleaiartgenerate.ui.gallery

import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.norridor.scribbleaiartgenerate.R
import com.norridor.scribbleaiartgenerate.model.ResultData
import com.norridor.scribbleaiartgenerate.utils.setOnDebouncedClickListener
import databinding.ItemGalleryBinding
import galleryholder.GalleryViewHolder
import java.io.File

class GalleryAdapter(private val listGallery: ArrayList<ResultData>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: ((ResultData, Int, Boolean) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates GalleryViewHolder.
        with(holder as GalleryViewHolder) {
            val cw = ContextWrapper(itemView.context.applicationContext)
            // getDir creates the directory if it is missing. It resolves to the same folder that
            // GalleryViewModel.removeFile deletes from, because both call it on the application
            // context with the same name and mode.
            val directory = cw.getDir("history", Context.MODE_PRIVATE)
            val result = listGallery[position]
            val file = File(directory, result.imagePath)
            // Glide caches both the source and the cropped result on disk, and the memory cache
            // stays on.
            Glide.with(itemView)
                .load(file)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .into(binding.imgGallery)
            // The position is read at tap time, as rows shift after a removal without a rebind. The
            // Boolean is false for a tap and true for a long press.
            itemView.setOnDebouncedClickListener {
                listener?.invoke(result, bindingAdapterPosition, false)
            }
            itemView.setOnLongClickListener {
                listener?.invoke(result, bindingAdapterPosition, true)
                // Returning true consumes the long press, so no tap is reported after it.
                true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_gallery, parent, false)
        // If the layout lacks img_gallery, this throws with the resource name in the message. The
        // layout root must also be a ConstraintLayout, or the cast below throws.
        val imgGallery = ViewBindings.findChildViewById<ImageView>(view, R.id.img_gallery)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.img_gallery)
            )
        return GalleryViewHolder(ItemGalleryBinding(view as ConstraintLayout, imgGallery))
    }

    override fun getItemCount(): Int {
        return listGallery.size
    }
}
