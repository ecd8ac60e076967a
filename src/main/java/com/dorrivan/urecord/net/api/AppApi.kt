/*
 * Retrofit declarations for the share service: checking lock status, creating, listing and
 * deleting shares, and looking up a share by quick code. Each method only builds a Call, and
 * nothing is sent until the caller runs execute or enqueue. Every request carries the device MAC
 * from NetUtil and a millisecond timestamp as query parameters. Replies are unwrapped through
 * BaseResponse, with OssShare as the payload for share data.
 */
package com.dorrivan.urecord.net.api

import com.dorrivan.urecord.net.model.BaseResponse
import com.dorrivan.urecord.oss.OssShare
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface AppApi {

    /**
     * 查询锁机信息
     */
    @GET("http://api.sharehost.example/client/mac_lock_status")
    fun queryLock(
        @Query("mac") mac: String = NetUtil.getMacAddress(),
        @Query("ts") ts: String = System.currentTimeMillis().toString()
    ): Call<BaseResponse<Any>>

    /**
     * 创建一个文件分享
     */
    @GET("http://api.sharehost.example/client/oss_info_upload")
    fun share(
        @Query("file_down_url") url: String,
        @Query("file_name") fileName: String,
        @Query("file_size") size: Long,
        @Query("file_ext") ext: String,
        @Query("path") path: String,
        @Query("etag") etag: String,
        @Query("limit_time") limit: Long,
        @Query("mac") mac: String = NetUtil.getMacAddress(),
        @Query("ts") ts: String = System.currentTimeMillis().toString()
    ): Call<BaseResponse<OssShare>>

    /**
     * 查询分享列表
     */
    @GET("http://api.sharehost.example/client/oss_file_list")
    fun queryShareList(
        @Query("mac") mac: String = NetUtil.getMacAddress(),
        @Query("ts") ts: String = System.currentTimeMillis().toString()
    ): Call<BaseResponse<List<OssShare>>>

    /**
     * 删除分享的文件
     */
    @GET("http://api.sharehost.example/client/oss_file_del")
    fun deleteShare(
        @Query("share_id") id: String,
        @Query("mac") mac: String = NetUtil.getMacAddress(),
        @Query("ts") ts: String = System.currentTimeMillis().toString()
    ): Call<BaseResponse<Any>>

    /**
     * 通过分享码查询信息资料
     */
    @GET("http://api.sharehost.example/client/oss_get_code")
    fun queryShareByQuickCode(
        @Query("quick_code") code: String,
        @Query("mac") mac: String = NetUtil.getMacAddress(),
        @Query("ts") ts: String = System.currentTimeMillis().toString()
    ): Call<BaseResponse<OssShare>>
}
