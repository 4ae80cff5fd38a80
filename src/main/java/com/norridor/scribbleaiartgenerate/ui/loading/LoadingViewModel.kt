/*
 * Uploads a bitmap as a PNG, then asks a generation service to build an image from it, and reports
 * the outcome through one LiveData of ResultData, where null marks any failure. newUploadImage
 * runs the upload on an IO coroutine. Its callback builds the dream request from the uploaded
 * file's URL, the matching style's prompts and the ResultData, then hands the reply to
 * DreamCallback along with this view model. getBitmapFromUrl fetches a result image with retries.
 * Both Retrofit clients are built by createRetrofit on first use and then reused.
 */
package com.norridor.scribbleaiartgenerate.ui.loading

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import coil.ImageLoader
import coil.request.ImageRequest
import com.google.gson.Gson
import com.norridor.scribbleaiartgenerate.ScribbleApplication
import com.norridor.scribbleaiartgenerate.model.ResultData
import com.norridor.scribbleaiartgenerate.model.UploadImageResponse
import com.norridor.scribbleaiartgenerate.model.convertToDreamRequestBody
import com.norridor.scribbleaiartgenerate.utils.loadStyles
import network.dreamRetrofit
import network.uploadRetrofit
import pairs.ApiService
import pairs.PairTables
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.ByteArrayOutputStream
import java.util.Collections
import java.util.Random
import java.util.UUID
import java.util.concurrent.TimeUnit

class LoadingViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Created on first access; getImageResult returns this same mutable instance so code outside
     * the class, such as handleResult, can post to it.
     */
    private val imageResult: Lazy<MutableLiveData<ResultData>> = lazy { MutableLiveData() }
    fun getImageResult(): MutableLiveData<ResultData> = imageResult.value

    fun newUploadImage(context: Context?, bitmap: Bitmap, data: ResultData) {
        viewModelScope.launch(Dispatchers.IO) {
            val byteArrayOutputStream = ByteArrayOutputStream()
            // PNG is lossless, so the quality of 100 is ignored; the whole bitmap is encoded into
            // memory first.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
            val byteArray = byteArrayOutputStream.toByteArray()
            val requestBodyPart = byteArray.toRequestBody("image/png".toMediaTypeOrNull(), 0, byteArray.size)
            // A random UUID is the multipart boundary, and the single part is named file with
            // filename image.png.
            val formData = MultipartBody.Builder(UUID.randomUUID().toString())
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "image.png", requestBodyPart)
                .build()
            val uploadKey = decodeString("1ruC_bYiqBeGkkrczQUe6l5e2QW eMa9hbbvpDpLWG", PairTables.uploadKeyPairs)

            // The client lives in a shared variable, so it is decoded and built only while that
            // variable is still null.
            if (uploadRetrofit == null) {
                uploadRetrofit = createRetrofit(
                    decodeString("p/np2ovdcs:/ahu.a/liptt.tai/oosu/c", PairTables.uploadUrlPairs)
                )
            }

            uploadRetrofit?.create(ApiService::class.java)?.uploadImage(
                uploadKey,
                formData
            )?.enqueue(object : Callback<UploadImageResponse> {
                override fun onResponse(
                    call: Call<UploadImageResponse>,
                    response: Response<UploadImageResponse>
                ) {
                    val uploadResponse = response.body()
                    if (uploadResponse != null) {
                        // A null files list counts as empty, which falls through to the null post
                        // below.
                        val list = uploadResponse.files ?: ArrayList()
                        if (list.isNotEmpty()) {
                            val uploadedImageUrl = list.first().fileUrl

                            // Without a context the styles can't be loaded, so a null result is
                            // set and no generation request is sent.
                            if (context == null) {
                                imageResult.value.value = null
                                return
                            }

                            // If no style matches data.styleId, the style prompt is empty and the
                            // fixed negative list is used; a user prompt of cat then becomes cat
                            // followed by a comma and a space.
                            val styleCompare = loadStyles(context).firstOrNull{it.id == data.styleId}
                            val prompt = styleCompare?.prompt ?: ""
                            val negativePrompt = styleCompare?.negativePrompt ?: ", sexy, nsfw, show skin, dress sexually, nude"
                            val bodyDream = data.convertToDreamRequestBody()

                            bodyDream.key = decodeString("nm65c2pona2i11", PairTables.dreamKeyPairs)
                            // nextInt(Int.MAX_VALUE) gives 0 to Int.MAX_VALUE - 1, so each request
                            // gets a fresh seed.
                            bodyDream.seed = Random().nextInt(Int.MAX_VALUE).toLong()

                            bodyDream.init_image =  uploadedImageUrl
                            bodyDream.prompt = data.prompt + ", " + prompt
                            bodyDream.negative_prompt =  data.negativePrompt + ", " + negativePrompt

                            if (dreamRetrofit == null) {
                                dreamRetrofit = createRetrofit(
                                    decodeString(".mtpfvabpfpctsadi/l/o/i/e/inhiso1satu:", PairTables.dreamUrlPairs)
                                )
                            }

                            // DreamCallback receives the same context, source bitmap and data,
                            // plus this view model.
                            dreamRetrofit?.create(
                                ApiService::class.java
                            )?.createDream(
                                bodyDream
                            )?.enqueue(DreamCallback(
                                context,
                                bitmap,
                                data,
                                this@LoadingViewModel
                            ))
                            // Returning keeps the null post below from being sent while the
                            // generation request is in flight.
                            return
                        }
                    }
                    // Reached when the body is null, as on a non-2xx response, or when no file is
                    // listed.
                    imageResult.value.postValue(null)
                }

                override fun onFailure(call: Call<UploadImageResponse>, t: Throwable) {
                    imageResult.value.value = null
                }
            })
        }
    }

    /**
     * Builds a new Coil loader on each call, with cache headers ignored, and retries any
     * non-bitmap result by recursion. Starting from currentRetry 0, loads run at counts 0 to 5
     * with 500 ms before each retry, so a sixth failure returns null after about 2.5 s of waiting.
     */
    suspend fun getBitmapFromUrl(url: String?, context: Context,index: Int, currentRetry: Int): Bitmap? {
        if (url.isNullOrEmpty()) return null

        val request = ImageRequest.Builder(context)
            .data(url)
            .crossfade(100)
            .build()

        val imageLoader = ImageLoader.Builder(getApplication<ScribbleApplication>())
            .respectCacheHeaders(false)
            .crossfade(100)
            .build()

        val drawable = imageLoader.execute(request).drawable

        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }

        if (currentRetry >= 5) {
            return null
        }
        delay(500)

        return getBitmapFromUrl(url,context,index, currentRetry + 1)
    }
}

// Restores a shuffled string by applying the given index swaps in reverse order
private fun decodeString(encoded: String, pairs: List<Pair<Int, Int>>): String {
    // A mutable character list lets Collections.swap exchange positions; an index in pairs at or
    // beyond the string length throws IndexOutOfBoundsException.
    val chars = encoded.toCharArray().toMutableList()
    val swaps = ArrayList<Pair<Int, Int>>()
    // Reversing a copy leaves the caller's table in its order.
    swaps.addAll(pairs)
    Collections.reverse(swaps)
    for (pair in swaps) {
        Collections.swap(chars, pair.first, pair.second)
    }
    return String(chars.toCharArray())
}

/**
 * Each call builds a fresh OkHttp client with logging at NONE and 60-second connect, read and
 * write timeouts; JSON is mapped by a default Gson.
 */
fun createRetrofit(baseUrl: String): Retrofit {
    val interceptor = HttpLoggingInterceptor()
    interceptor.level = HttpLoggingInterceptor.Level.NONE
    val client = OkHttpClient.Builder()
        .addInterceptor(interceptor)
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
    // Retrofit throws IllegalArgumentException here if the base URL's path does not end in a
    // slash.
    return Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(Gson()))
        .build()
}
