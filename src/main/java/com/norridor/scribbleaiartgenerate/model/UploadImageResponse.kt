/*
 * Wraps an uploaded-files list that may be null when absent.
 */
package com.norridor.scribbleaiartgenerate.model

data class UploadImageResponse(
    val files: List<DataResponse>? = null
)
