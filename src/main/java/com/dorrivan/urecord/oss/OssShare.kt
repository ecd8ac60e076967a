/*
 * One share record from the service; the property names mirror the server's snake_case keys, such
 * as share_id and quick_code.
 */
package com.dorrivan.urecord.oss

data class OssShare(
    val add_time: String,
    val etag: String,
    val expire_time: String,
    val file_down_url: String,
    val file_ext: String,
    val file_name: String,
    val file_size: String,
    val limit_time: Int,
    val quick_code: String,
    val share_id: String,
    val status: String,
)
