/*
 * Mutable request model bundling a prompt, image size, sampling settings and yes/no string flags;
 * every property has a default, so a bare constructor call gives a complete 512 by 512,
 * single-sample request.
 */
package com.norridor.scribbleaiartgenerate.model

data class DreamRequestBody(
    var key: String = "",
    var prompt: String = "",
    var negative_prompt: String = "",
    var width: Int = 512,
    var height: Int = 512,
    var samples: Int = 1,
    var num_inference_steps: Int = 20,
    var model_id: String = "analog_diffusion",
    var scheduler: String = "EulerDiscreteScheduler",
    var seed: Long = 0L,
    var guidance_scale: Float = 7.5f,
    var init_image: String = "",
    var controlnet_model: String = "scribble",
    var prompt_strength: Float = 0.8f,
    var safety_checker: String = "yes",
    var enhance_prompt: String = "yes",
    var loadbalancer: String = "yes",
)
