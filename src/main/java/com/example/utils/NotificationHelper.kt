/*
 * Posts notifications on one shared channel. On Android 8 and later the channel is created before
 * every post, and creating an existing channel id again does not add a second channel.
 */
package com.example.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * Posts the app's system notifications. The start hands it the application context once through
 * init; until then notifications are skipped.
 */
object NotificationHelper {
    private const val CHANNEL_ID = "kapterka_events"
    /**
     * Holding the application context rather than an Activity keeps no screen alive.
     */
    private var appContext: Context? = null
    private var nextId = 1

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun showNotification(title: String, message: String) {
        val context = appContext ?: return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Каптёрка", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setAutoCancel(true)
            .build()
        // Each post takes a new id, so notifications pile up instead of replacing one another; the
        // counter starts again from 1 in each new process.
        manager.notify(nextId++, notification)
    }
}
