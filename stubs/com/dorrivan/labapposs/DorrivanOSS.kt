/*
 * Stand-in for the maker's upload library (com.dorrivan.labapposs, not served). It uploads the file
 * with an HTTP PUT to the share-server stand-in (stubs/server/ShareServer.java) at
 * http://oss.sharehost.example/<dir>/<mac>/<file name> and answers on the main thread.
 */
package com.dorrivan.labapposs

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import okio.HashingSource
import okio.blackholeSink
import okio.buffer
import okio.source

class DorrivanOSS(ctx: Context) {

    interface OnUploadFileCall {
        fun onSuccess(etag: String, url: String, relativePath: String)
        fun onFailure(e: Exception)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Puts file at <dir>/<mac>/<file name> on the upload host. etag is the file's MD5 in hex, url
     * where the server serves it. IO errors and non-2xx answers go to onFailure.
     */
    fun simpleUploadFile(file: File, mac: String, dir: String, call: OnUploadFileCall) {
        val relativePath = "$dir/$mac/${file.name}"
        val url = HttpUrl.Builder().scheme("http").host(HOST).addPathSegments(relativePath).build()
        val request = Request.Builder().url(url).put(file.asRequestBody()).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(okCall: Call, e: IOException) {
                mainHandler.post { call.onFailure(e) }
            }

            override fun onResponse(okCall: Call, response: Response) {
                try {
                    response.use {
                        if (!it.isSuccessful) throw IOException("upload answered HTTP ${it.code}")
                    }
                    val etag = HashingSource.md5(file.source()).use { hashing ->
                        hashing.buffer().readAll(blackholeSink())
                        hashing.hash.hex()
                    }
                    mainHandler.post { call.onSuccess(etag, url.toString(), relativePath) }
                } catch (e: Exception) {
                    mainHandler.post { call.onFailure(e) }
                }
            }
        })
    }

    companion object {
        private const val HOST = "oss.sharehost.example"
        private val client = OkHttpClient()
    }
}
