/*
 * Installs an APK file through a PackageInstaller session: create the session, open it, stream the
 * file in, then commit with a broadcast PendingIntent that carries the outcome back.
 */
package com.dorrivan.lib.updater

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageInstaller
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.Utils
import java.io.File
import java.io.FileInputStream
import java.io.IOException

object SilentInstaller {

    /**
     * Needs the app to be a system app (INSTALL_PACKAGES), otherwise the session asks the user.
     * The result arrives later as a broadcast to the app itself.
     */
    fun installPackage(path: String) {
        val ctx = Utils.getApp()
        val file = File(path)
        val packageInstaller = ctx.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
        // A missing file has length 0 here and then fails at FileInputStream, which ends in the
        // catch.
        params.setSize(file.length())
        try {
            val sessionId = packageInstaller.createSession(params)
            packageInstaller.openSession(sessionId).use { session ->
                FileInputStream(file).use { input ->
                    session.openWrite(file.name, 0, file.length()).use { out ->
                        input.copyTo(out)
                        // fsync makes the written bytes durable before the commit.
                        session.fsync(out)
                    }
                }
                val intent = Intent("${ctx.packageName}.SILENT_INSTALL").setPackage(ctx.packageName)
                // Using the session id as the request code gives each install its own
                // PendingIntent; FLAG_MUTABLE lets the installer add its status extras.
                val pendingIntent = PendingIntent.getBroadcast(
                    ctx, sessionId, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )
                session.commit(pendingIntent.intentSender)
                LogUtils.a("静默安装已提交", sessionId, path)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            LogUtils.a("静默安装失败", path, e.localizedMessage)
        }
    }
}
