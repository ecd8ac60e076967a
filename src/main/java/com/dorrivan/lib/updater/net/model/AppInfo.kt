/*
 * Describes a downloadable APK update and manages its local copy. The file sits in the app's
 * external cache under a name made from the MD5 of url plus md5, so a changed URL or checksum
 * gives a new file. checkMd5 verifies the download on a background thread, and install then
 * chooses silent or regular installation.
 */
package com.dorrivan.lib.updater.net.model

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PathUtils
import com.dorrivan.lib.updater.SilentInstaller
import java.io.File

data class AppInfo(val md5: String, val url: String, val versionCode: String, val versionName: String) {

    fun isDownload() = FileUtils.isFileExists(path())

    fun dir() = PathUtils.getExternalAppCachePath()

    fun path(): String {
        return "${dir()}${File.separator}${fileName()}"
    }

    fun fileName(): String {
        return "${EncryptUtils.encryptMD5ToString("$url$md5")}.apk"
    }

    fun checkMd5(f: (Boolean) -> Unit) {
        Thread {
            try {
                val path = path()
                if (!FileUtils.isFileExists(path)) {
                    LogUtils.a("文件不存在", path)
                    // A missing file reports false at once, with no hashing.
                    f(false);return@Thread
                }
                val localMd5 = EncryptUtils.encryptMD5File2String(path)
                val matches = localMd5.equals(md5, true)
                LogUtils.a("checkMd5", "server--$md5 local--$localMd5", matches)
                // The callback runs on the worker thread, before a mismatched file is deleted. If
                // an exception is caught, the callback is never invoked.
                f(matches)
                if (!matches) FileUtils.delete(path)
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.a("checkMd5-IO异常", e.localizedMessage)
            }
        }.start()
    }

    fun install() {
        val path = path()
        // Silent install applies only to a system app whose package name lacks that string.
        val isRoot = !AppUtils.getAppPackageName().contains("com.dazzle.umind")
                && AppUtils.isAppSystem()
        if (!FileUtils.isFileExists(path)) return
        if (isRoot)
            SilentInstaller.installPackage(path)
        else
            AppUtils.installApp(path)
    }
}
