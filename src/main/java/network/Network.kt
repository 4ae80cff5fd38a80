package network

import retrofit2.Retrofit

// Shared by every upload and generation; LoadingViewModel builds them only while they are null.
var uploadRetrofit: Retrofit? = null
var dreamRetrofit: Retrofit? = null
