/*
 * Holds one file URL string, which defaults to empty when not supplied.
 */
package com.norridor.scribbleaiartgenerate.model

data class DataResponse(
    var fileUrl: String = ""
)
