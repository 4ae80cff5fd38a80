/*
 * Read-only response model with an untyped output field and nullable image links, marked
 * Serializable for Java serialization.
 */
package com.norridor.scribbleaiartgenerate.model

import java.io.Serializable

data class DreamResponse(
    val status: String = "",
    val id: String = "",
    val image_links: List<String>? = null,
    val output: Any? = null,
    val message: String = "",
    val fetch_result: String = "",
    val eta: Float = 0.0f,
) : Serializable
