/*
 * Checks the notification screen opened from the home bell and the profile bell, with follow
 * requests sent through the API as its data. rows forces a measure and layout so the RecyclerView
 * builds child views that can be read. The tests cover row text and relative dates, single and
 * bulk deletes with the confirmation dialog, the empty state, and error toasts for refused lists.
 * ResultAtFinish is installed so a result set by the system back button can still be read after
 * the screen finishes.
 */
package com.app.artbookapp

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.artbookapp.activities.MyProfileActivity
import com.app.artbookapp.activities.NotificationActivity
import com.app.artbookapp.stubserver.Notification
import com.app.artbookapp.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Installs the shadow that records an activity's result at its first finish, which the back-button
 * case reads.
 */
@Config(shadows = [ResultAtFinish::class])
class NotificationTest : AppTest() {

    /**
     * A RecyclerView only creates children during layout, so each call re-lays it out at a fixed
     * 1080x1920 to make childCount match the current data.
     */
    private fun rows(screen: Activity): RecyclerView = screen.findViewById<RecyclerView>(R.id.rv_notifications).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    @Test
    fun bellListsFollowRequestsAndDeletesThem() {
        val maria = userId(signUp("Maria", "maria@example.com", role = 3))
        api("send", signUp("Bob", "bob@example.com"), "flag" to "follow", "receiver_id" to maria)
        api("send", signUp("Carl", "carl@example.com"), "flag" to "follow", "receiver_id" to maria)
        // Bob's request came three days ago.
        val bob = StubServer.notifications[0]
        // Notification is rebuilt with its date moved back 3 * 86400000 ms, three days, in the
        // same text form the screen parses.
        StubServer.notifications[0] = Notification(bob.id, bob.userId, bob.otherId, bob.msg,
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(System.currentTimeMillis() - 3 * 86400000L)))
        val home = logIn("maria@example.com")
        click(home, R.id.iv_profile_notification)
        val screen = next(home, NotificationActivity::class.java)
        waitUntil { rows(screen).childCount == 2 }

        // Carl's row comes first because Bob's request was dated three days earlier.
        val first = rows(screen).getChildAt(0)
        assertEquals("Carl", text(first, R.id.tv_notifications_name))
        assertEquals("Carl sent you a follow request", text(first, R.id.tv_notifications_msg))
        // A notification created now shows as Today, and Bob's shows as 3 days ago.
        assertEquals("Today", text(first, R.id.tv_notifications_date))

        // The cancel icon removes the row on the server as well, leaving only Bob's message in the
        // stub.
        first.findViewById<View>(R.id.img_cancel_notification).performClick()
        waitUntil { rows(screen).adapter!!.itemCount == 1 }
        assertEquals("Bob", text(rows(screen).getChildAt(0), R.id.tv_notifications_name))
        assertEquals("3 days ago", text(rows(screen).getChildAt(0), R.id.tv_notifications_date))
        assertEquals(listOf("Bob sent you a follow request"), StubServer.notifications.map { it.msg })

        click(screen, R.id.iv_notifications_delete)
        // Confirming the bulk delete empties the server list. The screen then shows its empty text
        // and hides both the list and the delete icon.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { screen.findViewById<View>(R.id.tv_notifications_empty).visibility == View.VISIBLE }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rv_notifications).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.iv_notifications_delete).visibility)
        assertEquals(0, StubServer.notifications.size)

        click(screen, R.id.iv_notifications_back)
        // The back icon sets RESULT_OK and finishes the screen.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(true, screen.isFinishing)
    }

    @Test
    fun noNotificationsShowTheEmptyStateAndDeclinedDeleteKeepsThem() {
        val maria = userId(signUp("Maria", "maria@example.com", role = 3))
        val home = logIn("maria@example.com")
        // The profile's bell opens the same screen; nothing there yet.
        click(home, R.id.iv_my_profile)
        val profile = next(home, MyProfileActivity::class.java)
        click(profile, R.id.iv_profile_notification)
        val empty = next(profile, NotificationActivity::class.java)
        // With no notifications the empty text shows, and the delete icon stays hidden, so a bulk
        // delete cannot be started.
        waitUntil { empty.findViewById<View>(R.id.tv_notifications_empty).visibility == View.VISIBLE }
        assertEquals(View.GONE, empty.findViewById<View>(R.id.iv_notifications_delete).visibility)

        api("send", signUp("Bob", "bob@example.com"), "flag" to "follow", "receiver_id" to maria)
        // A fresh screen is launched so it loads Bob's new request.
        val screen = launch(NotificationActivity::class.java)
        waitUntil { rows(screen).childCount == 1 }
        click(screen, R.id.iv_notifications_delete)
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // No call went out: a delete would have shown its progress dialog.
        assertSame(confirm, ShadowDialog.getLatestDialog())
        // The negative button leaves both the server list and the shown row unchanged.
        assertEquals(1, StubServer.notifications.size)
        assertEquals(1, rows(screen).childCount)
        screen.onBackPressed() // the system back button
        // The result recorded when the screen finished must be RESULT_OK here too.
        assertEquals(Activity.RESULT_OK, ResultAtFinish.results.getValue(screen).first)
    }

    @Test
    fun refusedListsShowTheServersMessageOrTheGenericOne() {
        signUp("Maria", "maria@example.com", role = 3)
        logIn("maria@example.com")
        // An HTTP 200 with an error status in its body shows the body's message. A 502 whose body
        // is HTML gives the generic text.
        for ((answer, message) in listOf((200 to """{"status_code":401,"message":"Session expired"}""") to "Session expired",
                (502 to "<html>Bad gateway</html>") to "Something is wrong, please try again")) {
            serverAnswers("notifications", answer.first, answer.second)
            // Resetting first means the wait below sees only this round's toast, not the previous
            // one.
            ShadowToast.reset()
            val screen = launch(NotificationActivity::class.java)
            waitUntil { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            // A refused list leaves the screen open.
            assertFalse(screen.isFinishing)
        }
    }
}
