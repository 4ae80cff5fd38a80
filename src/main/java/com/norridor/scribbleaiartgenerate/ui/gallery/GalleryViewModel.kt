/*
 * Reads every saved artwork row on the IO dispatcher, copies each one into a ResultData and posts
 * the list to result for the gallery screen to observe. removeFile deletes an entry's image from
 * the "history" directory, which it locates the same way GalleryAdapter does, and then deletes its
 * database row. Both jobs run in viewModelScope, so they are cancelled when the ViewModel is
 * cleared.
 */
package com.norridor.scribbleaiartgenerate.ui.gallery

import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.norridor.aiphotogenerator.room.ScribbleDatabase
import com.norridor.scribbleaiartgenerate.model.ResultData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class GalleryViewModel : ViewModel() {

    val result by lazy { MutableLiveData<List<ResultData>>() }

    fun loadGallery(applicationContext: Context?) {
        viewModelScope.launch(Dispatchers.IO) {
            // applicationContext must not be null. A null value throws NullPointerException inside
            // the coroutine, and nothing is posted.
            val db = ScribbleDatabase.databaseProvider.getDatabase(applicationContext!!)
            val galleries = withContext(Dispatchers.IO) {
                db.artDao().getAll()
            }
            val listGallery = galleries.map {
                ResultData(
                    id = it.id,
                    prompt = it.prompt,
                    imagePath = it.imagePath,
                    styleId = it.styleId,
                    inputImage = it.inputImage,
                    model = it.model,
                    negativePrompt = it.negativePrompt,
                    createAt = it.createAt
                )
            }.toMutableList()
            // postValue is needed because this runs off the main thread, and observers receive the
            // list on the main thread.
            result.postValue(listGallery)
        }
    }

    /**
     * Deletes the image file and then the row. It does not repost result, so call loadGallery
     * again to see the smaller list.
     */
    fun removeFile(applicationContext: Context, resultData: ResultData) {
        viewModelScope.launch(Dispatchers.IO) {
            val cw = ContextWrapper(applicationContext.applicationContext)
            val directory = cw.getDir("history", Context.MODE_PRIVATE)
            // delete() returns false when the file is already gone. That result is ignored, and
            // the row is still deleted.
            File(directory, resultData.imagePath).delete()

            ScribbleDatabase.databaseProvider.getDatabase(applicationContext).artDao().delete(resultData.id)
        }
    }
}
