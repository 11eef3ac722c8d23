// Stand-in for Firebase Cloud Messaging: a Service that turns each Intent the push host starts it
// with into a callback. String extras:
//  - "token": a new registration token, passed to onNewToken (nothing else is read then);
//  - otherwise a message, passed to onMessageReceived as a RemoteMessage: "from" is the sender,
//    "notification_body" the notification's body (no notification without it; with no value, a
//    notification without a body), and every other extra goes into the data map.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onNewToken(token: String?) {}

    open fun onMessageReceived(remoteMessage: RemoteMessage?) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val extras = intent?.extras ?: Bundle()
        val token = extras.getString("token")
        if (token != null) onNewToken(token) else onMessageReceived(RemoteMessage(extras))
        stopSelf(startId)
        return START_NOT_STICKY
    }
}
