/*
 * Turns incoming Firebase Cloud Messaging messages into one system notification, and stores each
 * newly issued device token in preferences under Constants.PREF_DEVICE_TOKEN. onMessageReceived
 * passes the notification body, and separately the data payload's "body" entry, to
 * sendNotification. A message carrying both payloads therefore posts twice, but both posts use the
 * same id, so the later one replaces the earlier. sendNotification builds a pending intent to
 * LoginActivity, registers the channel on Android 8.0 and later, and then posts with the builder
 * setup for the running API level.
 */
package com.app.artbookapp.firebase

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.app.artbookapp.R
import com.app.artbookapp.activities.LoginActivity
import com.app.artbookapp.utils.Constants
import com.app.artbookapp.utils.Pref
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        // Save it to preference
        Log.d("NEW_TOKEN", token.toString())
        Pref.setValue(
            applicationContext,
            Constants.PREF_DEVICE_TOKEN, token
        )
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        Log.e(TAG, "From: " + remoteMessage?.from!!)

        if (remoteMessage == null)
            return

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.notification!!.body)
            sendNotification(remoteMessage.notification!!.body, "100")
        }

        // Check if message contains a data payload.
        if (remoteMessage.data.size > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.data.toString())
            // If the data payload has no "body" key this yields null, and the notification is
            // shown without text.
            sendNotification(remoteMessage.data["body"], "100")
        }
    }


    private fun sendNotification(messageBody: String?, title: String) {
        // A tap opens the app at its start screen. FLAG_ONE_SHOT lets this pending intent fire only
        // once.
        val intent = Intent(this, LoginActivity::class.java)
        // FLAG_IMMUTABLE is required for pending intents when the app targets Android 12 or later.
        val contentIntent = PendingIntent.getActivity(
            this, 0,
            intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        val notifManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A fixed id means each new notification on API 21 and later replaces the previous one
        // instead of stacking.
        val notificationId = 1

        // Notification channel is required from Android 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "SHYFT"

            // This channel id must match the id passed to NotificationCompat.Builder below.
            // Creating a channel that already exists does not change settings the user has since
            // modified.
            val notificationChannel = NotificationChannel(
                "4655",
                name,
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            // The values alternate between wait and vibrate durations in milliseconds: wait 100,
            // vibrate 200, wait 300, vibrate 400, and so on.
            notificationChannel.vibrationPattern =
                longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

            notifManager.createNotificationChannel(notificationChannel)
        }

        val builder = NotificationCompat.Builder(this, "4655")
        // Below API 21 the notification gets an explicit title and is posted under the drawable's
        // id. From API 21 on it has no title, takes the primary colour as accent, and is posted
        // under notificationId.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val bitmap = BitmapFactory.decodeResource(
                resources,
                R.drawable.bell
            )
            builder.setSmallIcon(R.drawable.bell)
                .setContentTitle("SHYFT")
                .setContentText(messageBody)
                .setTicker("")
                .setLargeIcon(bitmap)
                .setSound(sound)
                .setAutoCancel(true)
                .setLights(Color.RED, 500, 500)
                .setContentIntent(contentIntent)

            val mNotification: Notification = builder.notification
            notifManager.notify(R.drawable.bell, mNotification)
        } else {
            val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val bitmap = BitmapFactory.decodeResource(
                resources,
                R.drawable.bell
            )
            builder.setSmallIcon(R.drawable.bell)
                .setContentText(messageBody)
                .setTicker("")
                .setLargeIcon(bitmap)
                .setColor(resources.getColor(R.color.colorPrimary))
                .setSound(sound)
                .setAutoCancel(true)
                .setLights(Color.RED, 500, 500)
                .setContentIntent(contentIntent)
            notifManager.notify(notificationId, builder.build())
        }
    }

    companion object {

        /**
         * Log tag shared by the message handlers above.
         */
        private var TAG = "FCMService"
    }

}
