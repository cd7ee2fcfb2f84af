package com.lanrania.lib_base.upload.oppo

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface UploadLocalService {
    @POST("oppo/upload")
    @Headers("Content-Type: application/json")
    suspend fun uploadDataToSelfService(@Body body: RequestBody): Any
}

/** data_type of an upload. */
annotation class DataType {
    companion object {
        const val ACTIVATE_TYPE = 1
        const val TOW_DAY = 2
        const val REGISTERED = 3
        const val APP_PAY = 4
    }
}
