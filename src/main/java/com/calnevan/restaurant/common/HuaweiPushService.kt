/*
 * Receives push messages and token updates from the HMS push kit. For each message,
 * onMessageReceived logs it and parses its data string as JSON. It then posts a system
 * notification from that JSON's title and body, which opens MainActivity with the messageType in
 * its extras. Last, it reports messageType and orderNumber to one callback that sits in the
 * companion object and is shared by every instance. A new token is stored in PushTokenManager and
 * then uploaded.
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
import com.calnevan.restaurant.common.log.JsonHelper
import com.calnevan.restaurant.util.Logger
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage

import org.json.JSONObject

class HuaweiPushService : HmsMessageService() {


    companion object {
        /**
         * A single static slot: each setListener replaces the previous callback, and while it is
         * null, messages are still notified but nobody is told.
         */
        private var listener: ResultCallback? = null

        fun setListener(callback: ResultCallback) {
            listener = callback
        }
    }

    /**
     * Serves as both the notification id and the channel id, and starts at 0 for each service
     * instance.
     */
    private var notificationId = 0
    /**
     * Overwritten by each received message before it is used.
     */
    private var messageType: String = "-1"

    /**
     * HUAWEI Push未消息回调
     * @param messageId
     * @param e
     */
    override fun onMessageDelivered(messageId: String?, e: Exception?) {
        super.onMessageDelivered(messageId, e)

        Logger().log(
            LogTags.pushTag,
            "hw messageType:$messageId,ex:$e"
        )
    }

    /**
     * 消息到达回调
     * @param remoteMessage
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        Logger().log(
            LogTags.pushTag,
            "HUAWEIPUSH msg == null"
        )

        // A null message is dropped before any parsing, notification or callback.
        if (remoteMessage == null) {
            return
        }

        Logger().log(
            LogTags.pushTag,
            "华为 推送收到消息:" + remoteMessage.collapseKey + "\nData:" + remoteMessage.data + "\nFrom:" + remoteMessage.from + "\nTo:" + remoteMessage.to + "\nMessageId:" + remoteMessage.messageId + "\nSendTime:" + remoteMessage.sentTime + "\n" + "DataMap:{" + remoteMessage.dataOfMap + "}" + "\nMessageType:" + remoteMessage.messageType + "\nTtl:" + remoteMessage.ttl + "\nToken:" + remoteMessage.token
                    + "，body:" + remoteMessage.notification?.body
        )

        // JSONObject throws JSONException here, outside any try, if data is not a JSON object
        // string; the notification and the callback are then both skipped.
        val json = JSONObject(remoteMessage.data)

        messageType = JsonHelper.instance.optString(json, "messageType")

        // The notification is posted before the listener hears about the message.
        showNotification(remoteMessage, messageType)

        Logger().log(
            LogTags.pushTag, "hw messageType :" + messageType
        )

        // The listener receives messageType and orderNumber taken from the same parsed data JSON.
        listener?.onResult(

            messageType,
            JsonHelper.instance.optString(
                json,
                "orderNumber"
            )
        )
    }

    /**
     * Any exception while building or posting is caught and dropped, so onMessageReceived still
     * goes on to log and call the listener.
     */
    private fun showNotification(message: RemoteMessage, messageType: String) {
        try {
            val json = JSONObject(message.data)
            // Every notification uses request code 0 and the same target, so the system treats
            // them as one PendingIntent; FLAG_UPDATE_CURRENT swaps its extras for the newest
            // messageType, which then applies to earlier notifications too.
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

            val sound = Uri.parse(
                "android.resource://${baseContext.applicationContext.packageName}/raw/${
                    JsonHelper.instance.optString(
                        json, "sound"
                    )
                }"
            )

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

                // Below API 26 the builder is made without a channel id.
                NotificationCompat.Builder(baseContext)
            }.apply {
                // Title and body come from the data JSON's title and body keys, not from the
                // message's notification payload.
                setContentTitle(
                    JsonHelper.instance.optString(
                        json,
                        "title"
                    )
                )
                setContentText(
                    JsonHelper.instance.optString(
                        json,
                        "body"
                    )
                )
                // Tapping the notification both opens MainActivity and removes the notification.
                setAutoCancel(true)
                setLargeIcon(
                    BitmapFactory.decodeResource(
                        resources,
                        R.mipmap.ic_launcher
                    )
                )
                setSmallIcon(R.drawable.notification_icon)
                setContentIntent(pendingIntent)
            }


            // Posting with an id already shown would replace that notification; the counter
            // increment below gives each message its own entry.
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

    /**
     * 更新token
     */
    override fun onNewToken(token: String?) {
        super.onNewToken(token)

        // The logged value is read before setToken, so it is the token the manager held before
        // this callback.
        AppLogger.instance.logSilently(
            LogTags.pushTag, "华为推送Token(onNewToken):" + PushTokenManager.getToken()
        )
        // A null or empty token is ignored; otherwise the token is stored before uploadToken is
        // called.
        if (token != null && token.isNotEmpty()) {
            PushTokenManager.setToken(token)
            PushTokenManager.uploadToken()
        }
    }

}
