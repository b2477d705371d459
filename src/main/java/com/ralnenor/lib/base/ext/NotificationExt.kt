/*
 * Helpers for app notifications: checking whether they are enabled, posting a high-importance
 * notification that opens an activity, and opening a settings screen. Posting first registers one
 * shared channel ID on Android 8.0 and later, then builds the notification against that ID, so the
 * channel exists by the time notify runs.
 */
package com.ralnenor.lib.base.ext

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import kotlin.random.Random

private const val CHANNEL_ID = "default_notification_channel_id"
private const val CHANNEL_NAME = "default_notification_channel_name"
private const val CHANNEL_DESC = "default_notification_channel_desc"

/**
 * 判断是否开启通知
 */
fun Context.areNotificationsEnabled(): Boolean {
    return NotificationManagerCompat.from(this).areNotificationsEnabled()
}


/**
 * 发送通知
 */
fun Context.createDefaultNotification(
    icon: Int, title: CharSequence, content: CharSequence, time: Long, intent: Intent
) {
    // Channels exist only from Android 8.0 on, and creating one with an ID that already exists
    // does not add a second, so this step runs on every call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel = NotificationChannel(
            CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH
        )
        channel.description = CHANNEL_DESC
        channel.enableLights(true)
        channel.enableVibration(true)
        NotificationManagerCompat.from(this).createNotificationChannel(channel)
    }

    // A random request code gives each call its own PendingIntent, so intents that compare equal
    // keep their own extras. It is immutable, as Android 12 and later require one or the other.
    val pendingIntent = PendingIntent.getActivity(
        this, Random.nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    val builder =
        NotificationCompat.Builder(this, CHANNEL_ID).setContentIntent(pendingIntent)
            .setSmallIcon(icon).setContentTitle(title).setContentText(content).setWhen(time).setAutoCancel(true)

    // The notification ID is random too, so each call adds a new notification instead of replacing
    // the previous one.
    NotificationManagerCompat.from(this).notify(Random.nextInt(), builder.build())
}

/**
 * 跳转到通知界面
 */
fun Context.openNotificationsSetting() {
    // Each hard-coded package's launch intent is tried in turn, and the method returns after the
    // first one found; if neither package is installed, it falls back to this app's notification
    // settings.
    try {
        this.packageManager.getLaunchIntentForPackage("com.iqoo.secure")
            ?.let {
                startActivity(it)
                return
            }
        this.packageManager.getLaunchIntentForPackage("com.oppo.safe")
            ?.let {
                startActivity(it)
                return
            }
        val intent = Intent()
        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        // Besides the standard package extra, the package name and uid are also put under the
        // plain keys app_package and app_uid.
        intent.putExtra("app_package", packageName)
        intent.putExtra("app_uid", applicationInfo.uid)
        startActivity(intent)
    } catch (ex: Exception) {
    }
}
