/*
 * Holds one Retrofit instance and the AppApi built from it. Requests go first through
 * BasicInterceptor and then the logging interceptor. Connect and read time out after 30 s, and
 * write after 60 s.
 */
package com.dorrivan.urecord.net

import com.dorrivan.urecord.BuildConfig
import com.dorrivan.urecord.net.api.AppApi

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiRetrofit {

    private const val timeOut: Long = 30

    private var baseUrl: String = "https://api.example/"

    lateinit var appApi: AppApi

    /**
     * Declared before the init block so that retrofit is set when buildApi runs. Kotlin
     * initialises an object's members in textual order, so moving init above this line would read
     * an uninitialised field.
     */
    private var retrofit: Retrofit = buildRetrofit(baseUrl)

    init {
        appApi = buildApi(AppApi::class.java)
    }

    private fun buildRetrofit(url: String): Retrofit {
        val client = OkHttpClient.Builder()
            .connectTimeout(timeOut, TimeUnit.SECONDS)
            .readTimeout(timeOut, TimeUnit.SECONDS)
            .writeTimeout(timeOut * 2, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(BasicInterceptor())
        val logInterceptor = HttpLoggingInterceptor()
        // 设置 Debug Log 模式; a release build logs nothing
        logInterceptor.setLevel(if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)
        // Added after BasicInterceptor, so a debug log shows the URL with sign appended. BODY logs
        // full request and response bodies.
        client.addInterceptor(logInterceptor)
        return Retrofit.Builder()
            .client(client.build())
            .baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    /**
     * Needs retrofit to be assigned. Each call creates a new proxy for the interface.
     */
    private fun <T> buildApi(clz: Class<T>): T {
        return retrofit.create(clz)
    }

}
