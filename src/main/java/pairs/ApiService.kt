/*
 * Retrofit endpoints relative to the client's base URL. upload posts a multipart image with the
 * key in the Authorization header, and dream posts a DreamRequestBody with no header. Each returns
 * a Call that does nothing until run.
 */
package pairs

import com.norridor.scribbleaiartgenerate.model.DreamRequestBody
import com.norridor.scribbleaiartgenerate.model.DreamResponse
import com.norridor.scribbleaiartgenerate.model.UploadImageResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface ApiService {
    @POST("upload")
    fun uploadImage(@Header("Authorization") key: String, @Body body: MultipartBody): Call<UploadImageResponse>

    @POST("dream")
    fun createDream(@Body body: DreamRequestBody): Call<DreamResponse>
}
