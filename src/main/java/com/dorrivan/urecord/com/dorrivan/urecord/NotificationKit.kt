/*
 * Builds the notification a foreground service shows. It registers a default-importance channel
 * under the given id, with public lock-screen visibility. It then builds a notification on that
 * channel with a fixed icon, title and text. The context comes from the application that
 * Utils.getApp() returns.
 */
package com.dorrivan.urecord.com.dorrivan.urecord

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import androidx.core.app.NotificationCompat

import com.blankj.utilcode.util.Utils
import com.dorrivan.urecord.R

object NotificationKit {

    fun createNotification(chanelId: String): Notification {
        val context: Application = Utils.getApp()
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.getNotificationChannel(chanelId)
        val notificationChannel = NotificationChannel(
            chanelId, "Launcher Service", NotificationManager.IMPORTANCE_DEFAULT
        )
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationChannel.description = "URecord Service"
        // Calling this again with an id that already exists does not add a second channel.
        notificationManager.createNotificationChannel(notificationChannel)
        // startForeground refuses a notification without a small icon.
        val builder = NotificationCompat.Builder(context, chanelId)
            .setSmallIcon(R.mipmap.icon_normal)
            .setContentTitle("Launcher Service")
            .setContentText("Launcher Service")
        return builder.build()
    }
}
