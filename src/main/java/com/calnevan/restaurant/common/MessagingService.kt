/*
 * Handles Firebase Cloud Messaging traffic for the app. Each message is first offered to
 * FreshchatHelper, and handling stops there if that helper takes it. Otherwise the message is
 * logged, its messageType is read from the data map, and a notification built from the
 * notification payload is posted that opens MainActivity. Last, messageType and orderNumber go to
 * one callback held in the companion object and shared by all instances. A new token is wrapped in
 * a completed Task, handed to FcmTokenManager and uploaded.
 */
package com.calnevan.restaurant.common

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.calnevan.restaurant.MainActivity
import com.calnevan.restaurant.R
import com.calnevan.restaurant.common.log.AppLogger
import com.calnevan.restaurant.common.support.FreshchatHelper
import com.calnevan.restaurant.util.Logger
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MessagingService : FirebaseMessagingService() {


    companion object {
        /**
         * Single static slot: setListener replaces any earlier callback, and a null slot skips the
         * report.
         */
        private var listener: ResultCallback? = null

        fun setListener(callback: ResultCallback) {
            listener = callback
        }
    }

    /**
     * Used as both notification id and channel id, and incremented after each posted notification.
     */
    private var notificationId = 0
    /**
     * Set only when a message carries the key, so a message without messageType reuses the
     * previous message's value, or "-1" on a fresh instance.
     */
    private var messageType: String = "-1"

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        AppLogger.instance.logSilently(
            LogTags.fcmTag, "onDeletedMessages "
        )
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A message claimed by FreshchatHelper gets no log, no notification and no listener call
        // from this service.
        if (FreshchatHelper.getInstance().handleNotification(this, remoteMessage)) {
            return
        }

        Logger().log(
            LogTags.fcmTag,
            "FCM Push收到消息:" + "\nTitle:" + remoteMessage.notification?.title + "\nBody:" + remoteMessage.notification?.body + "\nData:" + remoteMessage.data + "\nFrom:" + remoteMessage.from + "\nMessageId:" + remoteMessage.messageId + "\n messageType:" + remoteMessage.messageType + "\nTo:" + remoteMessage.to + ",\n remote rawData：" + remoteMessage.rawData + "，sound：" + remoteMessage.notification?.sound
        )
        /**
         * 获取 messageType 参数
         */
         remoteMessage.data?.let { dataMap ->
            for ((key, value) in dataMap) {
                // Matches the data map's messageType entry; any other key leaves the field
                // unchanged.
                if (key == "messageType") {
                    setMessageType(value)
                }
            }
        }

        showNotification(remoteMessage, messageType)

        Logger().log(
            LogTags.fcmTag, "messageType ooo :" + messageType
        )

        // orderNumber is null when the data map has no such key.
        listener?.onResult(
            messageType,
            remoteMessage.data?.get("orderNumber")
        )
    }


    /**
     * Exceptions during building or posting are swallowed, so the listener call in
     * onMessageReceived still runs.
     */
    private fun showNotification(remoteMessage: RemoteMessage, messageType: String) {
        try {
            Logger().log(
                LogTags.fcmTag, "messageType :" + messageType
            )
            // Request code 0 and a constant target make all notifications share one PendingIntent,
            // and FLAG_UPDATE_CURRENT puts the newest messageType into it.
            val pendingIntent =
                PendingIntent.getActivity(
                    baseContext,
                    0,
                    Intent(baseContext, MainActivity::class.java).putExtras(
                        Bundle().apply {
                            putString("messageType", messageType)

                        }
                    ),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

            // The raw resource name comes from the notification payload's sound field.
            val sound =
                Uri.parse("android.resource://${baseContext.applicationContext.packageName}/raw/${remoteMessage.notification?.sound}")

            val notificationManager =
                baseContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel: NotificationChannel?

            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel =
                    NotificationChannel(
                        notificationId.toString(),
                        "com.calnevan.restaurant",
                        NotificationManager.IMPORTANCE_HIGH
                    )

                notificationManager.createNotificationChannel(notificationChannel)

                NotificationCompat.Builder(baseContext, notificationId.toString())
            } else {
                notificationChannel = null

                NotificationCompat.Builder(baseContext)
            }.apply {
                // Title and body are read from the notification payload, so both are null for a
                // message that carries only data.
                setContentTitle(remoteMessage.notification?.title) //标题
                setContentText(remoteMessage.notification?.body) //内容
                setAutoCancel(true) // 用户点击时取消通知

                setLargeIcon(
                    BitmapFactory.decodeResource(
                        resources, R.mipmap.ic_launcher
                    )
                )
                setSmallIcon(R.drawable.notification_icon)

                // 设置启动 APP 的 Activity
                setContentIntent(pendingIntent)
            }

            // Because the id advances after each post, a new message adds a separate notification
            // instead of replacing the last one.
            notificationManager.notify(
                notificationId,
                builder.build()
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel =
                    NotificationChannel(
                        notificationId.toString(),
                        "com.calnevan.restaurant",
                        NotificationManager.IMPORTANCE_LOW
                    )
            }
            notificationId++
        } catch (ex: Exception) {
        }
    }


    override fun onNewToken(token: String) {
        // Tasks.forResult wraps the token in an already-completed Task, which is stored before
        // uploadFcmToken is called.
        FcmTokenManager.setFcmTokenTask(Tasks.forResult(token))
        FcmTokenManager.uploadFcmToken()
    }

    fun setMessageType(data: String) {
        messageType = data
    }
}
