package editing

import com.norridor.scribbleaiartgenerate.model.StyleData

/** Receives the edit screen's style and prompts for a new picture. */
interface EditCallback {
    fun regenerate(data: StyleData, prompt: String, negativePrompt: String)
}
