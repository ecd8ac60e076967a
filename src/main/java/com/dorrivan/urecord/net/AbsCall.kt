/*
 * Turns Retrofit callbacks for a BaseResponse envelope into onSuccess, onFail and onFinish.
 * Transport errors, non-2xx replies, null bodies and thrown exceptions all become onFail(-1000,
 * …). A body with code 1 calls onSuccess(data), or onSuccess() when data is null. Any other code
 * passes the server's code and msg to onFail. onFinish runs only after onResponse, never after
 * onFailure.
 */
package com.dorrivan.urecord.net

import com.dorrivan.urecord.net.model.BaseResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class AbsCall<T> : Callback<BaseResponse<T>> {

    override fun onFailure(call: Call<BaseResponse<T>>, t: Throwable) {
        t.printStackTrace()
        onFail(-1000, "网络连接异常")
    }

    override fun onResponse(call: Call<BaseResponse<T>>, response: Response<BaseResponse<T>>) {
        try {
            if (!response.isSuccessful || response.body() == null) {
                onFail(-1000, "网络连接异常")
                return
            }
            response.body()?.let {
                val code = it.code
                // A null msg is passed on as an empty string, so onFail never receives null.
                val msg = it.msg ?: ""
                if (1 == code && response.body()?.data != null) {
                    onSuccess(response.body()!!.data!!)
                } else if (1 == code && response.body()?.data == null) {
                    onSuccess()
                } else if (it.code != 1) {
                    onFail(code, msg)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onFail(-1000, "网络连接异常")
        } finally {
            onFinish()
        }
    }

    open fun onSuccess() {}

    abstract fun onSuccess(data: T)

    abstract fun onFail(code: Int, msg: String)

    open fun onFinish() {}

}
