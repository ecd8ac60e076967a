/*
 * Adds a sign query parameter to every request. Query names are sorted and joined as name=value
 * with &, then &key=YOUR_SIGN_KEY is appended. The result is hashed with MD5 as lowercase hex. For
 * ?b=2&a=1 the hashed text is a=1&b=2&key=YOUR_SIGN_KEY.
 */
package com.dorrivan.urecord.net

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.LogUtils

import java.util.Locale

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 为请求追加 sign 签名参数
 */
class BasicInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val extendURLRequest = genNewRequest(chain.request())
        return chain.proceed(extendURLRequest)
    }

    private fun genNewRequest(request: Request): Request {
        val oldUrl = request.url
        // Names form a set, so a repeated parameter is signed once with its first value. A name
        // without a value contributes "name=".
        val fullValue = oldUrl.queryParameterNames.sorted().joinToString("&") { key ->
            "$key=${oldUrl.queryParameter(key) ?: ""}"
        } + "&key=YOUR_SIGN_KEY"
        val sign = EncryptUtils.encryptMD5ToString(fullValue).lowercase(Locale.getDefault())
        val newUrl = request.url.newBuilder().addQueryParameter("sign", sign).build()
        LogUtils.a("sign", sign)
        return request.newBuilder().url(newUrl).build()
    }

}
