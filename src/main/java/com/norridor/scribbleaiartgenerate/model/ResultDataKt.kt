/*
 * Builds a request body from a ResultData's prompt, negative prompt, size and model; other fields
 * are dropped.
 */
package com.norridor.scribbleaiartgenerate.model

fun ResultData.convertToDreamRequestBody() : DreamRequestBody {
    return DreamRequestBody(
        prompt = prompt,
        negative_prompt = negativePrompt,
        width = width,
        height = height,
        model_id = model
    )
}
