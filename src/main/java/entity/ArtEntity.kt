package entity

/** One row of the ScribbleEntity table (see ScribbleDatabase_Impl for its columns). */
data class ArtEntity(
    val id: String,
    val prompt: String,
    val styleId: String,
    val inputImage: String,
    val model: String,
    val negativePrompt: String,
    val createAt: Long,
    val imagePath: String,
)
