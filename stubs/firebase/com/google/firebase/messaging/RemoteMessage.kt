// Stand-in for Firebase Cloud Messaging: a message built from the extras of the Intent that
// started FirebaseMessagingService (that file lists them).
package com.google.firebase.messaging

import android.os.Bundle

class RemoteMessage internal constructor(extras: Bundle) {

    class Notification internal constructor(val body: String?)

    val from: String? = extras.getString("from")

    val notification = if (extras.containsKey("notification_body")) Notification(extras.getString("notification_body")) else null

    val data: Map<String, String> = extras.keySet().filter { it != "from" && it != "notification_body" }
            .associateWith { extras.getString(it) ?: "" }
}
