/*
 * Retrofit callback that delivers a dream-generation reply to the loading view model. A non-null
 * body goes to handleResult on an IO coroutine; a null body or a transport failure posts null to
 * the image result instead.
 */
package com.norridor.scribbleaiartgenerate.ui.loading

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import com.norridor.scribbleaiartgenerate.model.DreamResponse
import com.norridor.scribbleaiartgenerate.model.ResultData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DreamCallback(
    private val context: Context,
    private val bitmap: Bitmap,
    private val resultData: ResultData,
    private val viewModel: LoadingViewModel
) : Callback<DreamResponse> {

    override fun onResponse(call: Call<DreamResponse>, response: Response<DreamResponse>) {
        if (response.body() != null) {
            val dreamResponse = response.body()!!
            // The coroutine runs in viewModelScope, so it is cancelled if the view model is
            // cleared before handleResult returns.
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                handleResult(this, viewModel, dreamResponse, bitmap, context, resultData)
            }
        } else {
            // Retrofit leaves the body null for non-2xx replies, so server errors end up here.
            viewModel.getImageResult().postValue(null)
        }
    }

    override fun onFailure(call: Call<DreamResponse>, t: Throwable) {
        viewModel.getImageResult().postValue(null)
    }
}
