/*
 * Envelope for every AppApi reply: a status code, a payload typed by T, and a message that
 * defaults to empty.
 */
package com.dorrivan.urecord.net.model

import java.io.Serializable

/**
 * 接口返回的基本模型
 *
 * @param code 状态码
 * @param data 接口数据，可以为null
 * @param msg 返回的错误信息
 */
data class BaseResponse<out T>(val code: Int, val data: T, val msg: String = "") : Serializable {

    override fun toString(): String {
        return "BaseResponse(code=$code, data=$data, msg=$msg)"
    }
}
