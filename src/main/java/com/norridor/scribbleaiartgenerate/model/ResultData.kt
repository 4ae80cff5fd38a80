/*
 * Holds one generation record: prompt, style, size, model, input and output image paths and a
 * creation time; defaults give 512x512 with empty strings.
 */
package com.norridor.scribbleaiartgenerate.model

import java.io.Serializable

data class ResultData(
    var id: String = "",
    var prompt: String = "",
    var styleId: String = "",
    var width: Int = 512,
    var height: Int = 512,
    var inputImage: String = "",
    var model: String = "",
    var negativePrompt: String = "",
    var imagePath: String = "",
    var createAt: Long = 0L
): Serializable
