/*
 * Bundles an item and its position into a no-argument callback that calls the adapter's listener
 * with false, or does nothing if there is no listener.
 */
package com.norridor.scribbleaiartgenerate.ui.gallery

import com.norridor.scribbleaiartgenerate.model.ResultData

class OnBindViewHolderAction(
    private val adapter: GalleryAdapter,
    private val resultData: ResultData,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        adapter.listener?.invoke(resultData, position, false)
    }
}
