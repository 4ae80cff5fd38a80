/*
 * Turns a generation reply into a saved creation. It waits out the reported ETA, downloads the
 * first output URL, and writes that image and the source drawing as PNGs under one timestamp name.
 * It then stores an ArtEntity row and posts the ResultData to the view model's LiveData. A missing
 * URL, failed download, existing file or write error posts null instead.
 */
package com.norridor.scribbleaiartgenerate.ui.loading

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import com.norridor.aiphotogenerator.room.ScribbleDatabase
import com.norridor.scribbleaiartgenerate.model.DreamResponse
import com.norridor.scribbleaiartgenerate.model.ResultData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import entity.ArtEntity
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

suspend fun handleResult(
    coroutineScope: CoroutineScope,
    viewModel: LoadingViewModel,
    body: DreamResponse,
    bitmap: Bitmap?,
    context: Context,
    data: ResultData,
    ) {
    // The wait is eta seconds plus one more second; an eta of 3 waits 4000 ms before the first
    // download attempt.
    delay((body.eta * 1000).toLong() + 1000)

    // A list output keeps only its string entries; otherwise image_links is used, and an empty
    // list gives a null URL and so a null result.
    val urlList = if (body.output is List<*>) {
        body.output.filterIsInstance<String>()
    } else {
        body.image_links ?: listOf()
    }

    val url = urlList.firstOrNull()

    val bitmapAsync = coroutineScope.async { viewModel.getBitmapFromUrl(url, context,1,0) }

    val bitmapAnswer = bitmapAsync.await()

    if (bitmapAnswer != null) {
        val cw = ContextWrapper(context.applicationContext)
        val historyDir: File = cw.getDir("history", Context.MODE_PRIVATE)
        val drawDir: File = cw.getDir("draw", Context.MODE_PRIVATE)

        // This one timestamp names the files in both directories and becomes the id of a new
        // creation.
        val currentMillis = Calendar.getInstance().timeInMillis

        val aiImageFileName = "${currentMillis}.png"
        val aiImagePath = File(historyDir, aiImageFileName)

        val drawImagePath = File(drawDir, aiImageFileName)

        var filePath: String? = null
        // An existing file with this name is never overwritten; filePath then stays null and null
        // is posted.
        if (!aiImagePath.exists()) {
            try {
                FileOutputStream(aiImagePath).use { fos -> bitmapAnswer.compress(Bitmap.CompressFormat.PNG, 100, fos) }
                // Both writes share one try, so an IOException from either leaves filePath null.
                FileOutputStream(drawImagePath).use { fos -> bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, fos) }
                filePath = aiImageFileName
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        if (filePath != null) {
            data.apply {
                // A non-empty id marks a regeneration: its id and createAt are kept, while both
                // paths point to the new files.
                val isNewCreation = id.isEmpty()
                id = id.ifEmpty { currentMillis.toString() }
                imagePath = "$currentMillis.png"
                inputImage = "$currentMillis.png"
                // Kept on the result too, so a later regenerate writes the row back with it.
                if (isNewCreation) createAt = Calendar.getInstance().timeInMillis
                // The result is posted once the row is written, so observers that reload the
                // gallery see it.
                viewModel.viewModelScope.launch(Dispatchers.IO) {
                    // Reading writableDatabase opens the database before the insert runs.
                    val db = ScribbleDatabase.databaseProvider.getDatabase(context).also { it.openHelper.writableDatabase }
                    val artEntity = ArtEntity(
                        id,
                        prompt,
                        styleId,
                        inputImage,
                        model,
                        negativePrompt,
                        createAt,
                        imagePath,
                    )

                    db.artDao().insert(
                        artEntity
                    )
                    viewModel.getImageResult().postValue(data)
                }
            }
        } else {
            viewModel.getImageResult().postValue(null)
        }
    } else {
        viewModel.getImageResult().postValue(null)
    }
}
