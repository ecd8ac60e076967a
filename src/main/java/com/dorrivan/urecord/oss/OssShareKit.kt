/*
 * Starts an upload of a local file through DorrivanOSS, tagged with the device MAC and the label
 * Urecord. Progress and results reach the caller's OnUploadFileCall.
 */
package com.dorrivan.urecord.oss

import android.app.Application
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import com.dorrivan.labapposs.DorrivanOSS
import com.dorrivan.urecord.net.api.NetUtil
import java.io.File

object OssShareKit {

    val ctx: Application = Utils.getApp()

    fun doUpload(path: String, call: DorrivanOSS.OnUploadFileCall) {
        // A new client is created for each upload, so no state is kept between calls.
        val oss = DorrivanOSS(ctx)
        val macAddress = NetUtil.getMacAddress()
        LogUtils.a("上传开始", macAddress, oss)
        oss.simpleUploadFile(File(path), macAddress, "Urecord", call)
    }

}
