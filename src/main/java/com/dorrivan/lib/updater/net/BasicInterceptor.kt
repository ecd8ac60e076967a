/*
 * Signs every outgoing OkHttp request. The query parameters are sorted by name and joined as
 * name=value pairs with &, then a key is appended. The lowercase MD5 of that string is added as a
 * sign query parameter before the request proceeds.
 */
package com.dorrivan.lib.updater.net

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.LogUtils
import java.util.Locale
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class BasicInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val newRequest = genNewRequest(chain.request())
        return chain.proceed(newRequest)
    }

    private fun genNewRequest(oldRequest: Request): Request {
        val type = "sign"
        val oldUrl: HttpUrl = oldRequest.url
        // Renders each query parameter as name=value
        val toParamPair: (String) -> CharSequence = { "$it=${oldUrl.queryParameter(it)}" }
        val querys = oldUrl.queryParameterNames
        // Sorting makes the signature independent of parameter order, so b=2&a=1 signs as a=1&b=2.
        val origin = querys.sorted().joinToString("&", transform = toParamPair)
        val fullValue = "$origin&key=YOUR_SIGN_KEY"
        val sign = EncryptUtils.encryptMD5ToString(fullValue).lowercase(Locale.getDefault())
        val newUrl = oldUrl.newBuilder()
            .addQueryParameter(type, sign)
            .build()
        LogUtils.a(type, origin, sign)
        return oldRequest.newBuilder().url(newUrl).build()
    }
}
