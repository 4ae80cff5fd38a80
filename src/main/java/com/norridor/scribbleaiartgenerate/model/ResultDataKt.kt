package com.norridor.scribbleaiartgenerate.model

/**
 * Only prompt, negative prompt, size and model are copied; id, styleId, inputImage, imagePath and
 * createAt are not.
 */
fun ResultData.convertToDreamRequestBody() : DreamRequestBody {
    return DreamRequestBody(
        prompt = prompt,
        negativePrompt = negativePrompt,
        width = width,
        height = height,
        model = model
    )
}
