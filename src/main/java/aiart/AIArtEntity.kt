package aiart

/** The columns that schema version 2 added to the AIArtEntity table. */
data class AIArtEntity(
    val imagePathFirst: String = "",
    val imagePathSecond: String = "",
    val imageFirstUrl: String = "",
    val imageSecondUrl: String = "",
    val time: String = "",
)
