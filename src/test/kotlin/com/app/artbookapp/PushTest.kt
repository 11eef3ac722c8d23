/*
 * Drives the app's push-message service as the platform would, then checks what it stores and what
 * it shows. push resolves the messaging Intent against the manifest before starting the service,
 * so a missing registration fails at that point. shown reduces every posted notification to its
 * channel id and body text, so one assertEquals compares the whole set. The first test pushes a
 * token before logging in because the login is expected to send the stored device token to the
 * server.
 */
package com.app.artbookapp

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import com.app.artbookapp.activities.LoginActivity
import com.app.artbookapp.firebase.MyFirebaseMessagingService
import com.app.artbookapp.stubserver.StubServer
import com.app.artbookapp.utils.Constants
import com.app.artbookapp.utils.Pref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {

    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** What the push host does: starts the registered service with the Intent's string extras. */
    private fun push(vararg extras: Pair<String, String?>) {
        val intent = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        extras.forEach { intent.putExtra(it.first, it.second) }
        // resolveService returns null when no service of this package handles the action; the !!
        // then fails the test here.
        val resolved = app.packageManager.resolveService(intent, 0)!!.serviceInfo
        assertEquals(MyFirebaseMessagingService::class.java.name, resolved.name)
        // Flags 0 and start id 1 deliver the Intent as the service's first start.
        Robolectric.buildService(MyFirebaseMessagingService::class.java, intent).create().startCommand(0, 1)
    }

    /** The notifications shown, as channel and text. */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /**
     * A notification without body text yields null here, which the last check of the second test
     * expects.
     */
    private fun shown() = notifications().map { it.channelId to it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() }

    @Test
    fun tokenGoesWithTheNextLoginAndMessagesAreShown() {
        push("token" to "device-1")
        // The token is read with "" as the default, so an unsaved token fails this comparison.
        assertEquals("device-1", Pref.getValue(app, Constants.PREF_DEVICE_TOKEN, ""))
        val maria = StubServer.tokens.getValue(signUp("Maria", "maria@example.com", role = 3))
        logIn("maria@example.com")
        // Only a login made after the push can carry the token, so this order of steps matters.
        assertEquals("device-1", StubServer.users.getValue(maria).deviceToken)

        push("from" to "sender", "notification_body" to "Bob sent you a follow request")
        // A one-entry list means exactly one notification was posted for this message.
        assertEquals(listOf("4655" to "Bob sent you a follow request"), shown())
        // From Android 12 on, a target of 31 or more needs a PendingIntent to say whether it is mutable.
        val flags = shadowOf(notifications().single().contentIntent).flags
        assertTrue(flags and (PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_MUTABLE) != 0)
        // A tap opens the app's start screen.
        shadowOf(app).clearNextStartedActivities()
        // Clearing first means the activity checked next is the one this tap starts, not one left
        // from the login.
        notifications().single().contentIntent.send()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aDataBodyWinsOverTheNotificationBodyAndOneWithoutABodyIsShown() {
        push("from" to "sender", "body" to "Carl accepted your follow request")
        assertEquals(listOf("4655" to "Carl accepted your follow request"), shown())
        push("from" to "sender", "notification_body" to "shown first", "body" to "shown last")
        // Still a single entry after a second push, so each message replaces the one shown before.
        assertEquals(listOf("4655" to "shown last"), shown())
        push("from" to "sender", "notification_body" to null)
        assertEquals(listOf("4655" to null), shown())
    }
}
