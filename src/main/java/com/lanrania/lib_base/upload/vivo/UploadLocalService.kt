package com.lanrania.lib_base.upload.vivo

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

interface UploadLocalService {
    @POST("vivo/upload")
    @Headers("Content-Type: application/json")
    suspend fun uploadDataToSelfService(@Body body: RequestBody): Any
}

/** The upload's cvType is the name. */
enum class VivoDataType { ACTIVATION, RETENTION_1, REGISTER, PAY }
