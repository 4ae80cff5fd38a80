/*
 * Describes a style entry whose prompt and model feed generation; Gson reads the negative_prompt
 * key into negativePrompt, and isSelected tracks selection.
 */
package com.norridor.scribbleaiartgenerate.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class StyleData(
    var id: String,
    var name: String,
    var image: String,
    var model: String,
    var prompt: String,
    @SerializedName("negative_prompt")
    var negativePrompt: String,
    var onboard: String = "",
    var isSelected: Boolean = false
): Serializable
