package com.norridor.scribbleaiartgenerate.ui.gallery

import com.norridor.scribbleaiartgenerate.model.ResultData

class OnBindViewHolderAction(
    private val onClick: GalleryAdapter,
    private val resultData: ResultData,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        onClick.listener?.invoke(resultData, position, false)
    }
}
