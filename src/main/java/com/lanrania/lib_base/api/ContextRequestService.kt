/*
 * Builds the one Retrofit client for ContextRequestApi on top of an OkHttp client that has
 * 15-second read and connect timeouts and logs full request and response bodies.
 */
package com.lanrania.lib_base.api

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ContextRequestService {

    /**
     * RetrofitService
     */
    val apiService by lazy {
        // This runs on the first access to apiService. The base URL comes from the app.server.url
        // system property and must end in a slash so that the relative endpoint paths resolve
        // under it.
        Retrofit.Builder()
            .client(createClientBuilder().build())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(System.getProperty("app.server.url", "https://service.example/api/v1/"))
            .build()
            .create(ContextRequestApi::class.java)
    }

    /**
     * 各种拦截器
     */
    private fun createClientBuilder(): OkHttpClient.Builder {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        // Bodies are still logged, but the value of the Authorization header is masked.
        loggingInterceptor.redactHeader("Authorization")
        return OkHttpClient.Builder()   // 超时 统一配置
            .readTimeout(15 * 1000, TimeUnit.MILLISECONDS)
            .connectTimeout(15 * 1000, TimeUnit.MILLISECONDS)
            .addInterceptor(loggingInterceptor)
    }
}
