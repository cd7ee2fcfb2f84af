package com.lanrania.lib_base.upload.honor

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface UploadLocalService {
    @POST("honor/upload")
    @Headers("Content-Type: application/json")
    suspend fun uploadDataToSelfService(@Body body: RequestBody): Any

    /** A pay upload, with the user's login token. */
    @POST("honor/upload")
    @Headers("Content-Type: application/json")
    suspend fun uploadDataToSelfService(@Header("token") token: String?, @Body body: RequestBody): Any
}

/** data_type of an upload. */
annotation class HonorDataType {
    companion object {
        const val ACTIVATE_TYPE = 1
        const val TOW_DAY = 2
        const val REGISTERED = 3
        const val APP_PAY = 4
    }
}
