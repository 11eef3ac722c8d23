/*
 * Exercises the follow, request and block screens for one user, Maria, against the server stub.
 * Other users and their connections are set up by direct API calls; Maria then opens a list from
 * her profile and acts on its rows. Each check pairs what a row or button shows, read as
 * name:label strings, with the connection record the stub keeps, found by sender and receiver.
 * Server answers come back on other threads, so every check after a tap goes through waitUntil.
 */
package com.app.artbookapp

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.artbookapp.activities.FriendsActivity
import com.app.artbookapp.activities.ProfileForBlockedFollowFollowersActivity
import com.app.artbookapp.stubserver.StubServer
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@Config(shadows = [ResultAtFinish::class])
class FriendsTest : PeopleAppTest() {

    /** Logs Maria in, taps [row] on her profile and returns the list it opens. */
    private fun openList(row: Int): FriendsActivity {
        // Each call logs in again and opens a fresh profile, so lists opened later see the
        // server's current state.
        val profile = openProfile(logIn("maria@example.com"))
        click(profile, row)
        return next(profile, FriendsActivity::class.java)
    }

    private fun signUpAll(vararg names: String) = names.map { signUp(it, it.lowercase() + "@example.com") }

    private fun rowViews(a: Activity): List<View> {
        val rv = a.findViewById<RecyclerView>(R.id.rv_friends)
        // A fixed 480 by 2000 layout gives every row of these short lists a child view; it is
        // redone on each call so that changed rows are picked up.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 2000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** Each row as "name:option label" (the label only when shown). */
    private fun rows(a: Activity) = rowViews(a).map { row ->
        val option = row.findViewById<TextView>(R.id.tv_friends_option)
        // For example, a followed user reads Cat:Following, and a row whose option is hidden reads
        // just Bob.
        row.findViewById<TextView>(R.id.tv_friends_name).text.toString() + if (option.visibility == View.VISIBLE) ":" + option.text else ""
    }

    /**
     * With no id the whole row is tapped; otherwise the given view inside row i is tapped.
     */
    private fun clickRow(a: Activity, i: Int, id: Int = View.NO_ID) =
        rowViews(a)[i].let { if (id == View.NO_ID) it else it.findViewById(id) }.performClick()

    /** Taps the confirm button of the option sheet that is showing. */
    private fun confirmSheet(label: String) {
        // The label is checked first because it names the action the tap confirms, e.g. UnFollow
        // in the user search but Unfollow in the following list.
        val remove = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_user_option_remove)
        assertEquals(label, remove.text.toString())
        remove.performClick()
    }

    /**
     * Gives null when there is no connection. Direction matters: a request Bob sent to Maria is
     * connected(bob, maria).
     */
    private fun connected(from: String, to: String) =
        StubServer.connections.find { it.senderId == userId(from) && it.receiverId == userId(to) }?.status

    @Test
    fun followersAndFollowingListsWithTheRequestBanners() {
        val maria = signUp("Maria", "maria@example.com", role = 4)
        val (bob, cat, dan, eve) = signUpAll("Bob", "Cat", "Dan", "Eve")
        // Bob follows Maria and Maria follows Cat, both accepted; Dan's request to Maria and
        // Maria's request to Eve stay pending.
        follow(bob, maria); follow(maria, cat); follow(dan, maria, accept = false); follow(maria, eve, accept = false)
        val followers = openList(R.id.ll_profile_followers)
        // Dan's pending request is not a row here; it shows as the banner count of 1.
        assertEquals(listOf("Bob"), rows(followers))
        waitUntil { shown(followers, R.id.ll_friend_request) }
        assertEquals("1", text(followers, R.id.tv_friend_request_count))
        click(followers, R.id.ll_friend_request)
        val received = next(followers, FriendsActivity::class.java)
        // Received requests offer Approve.
        assertEquals(listOf("Dan:Approve"), rows(received))
        val following = openList(R.id.ll_profile_following)
        assertEquals(listOf("Cat:Following"), rows(following))
        waitUntil { shown(following, R.id.ll_friend_request) }
        click(following, R.id.ll_friend_request)
        // Sent requests offer Cancel.
        assertEquals(listOf("Eve:Cancel"), rows(next(following, FriendsActivity::class.java)))
    }

    @Test
    fun findUsersAndFollowCancelOrUnfollow() {
        val maria = signUp("Maria", "maria@example.com", role = 3)
        val (bob, cat) = signUpAll("Bob", "Cat")
        follow(maria, cat)
        val following = openList(R.id.ll_profile_following)
        click(following, R.id.iv_friends_add)
        val users = next(following, FriendsActivity::class.java)
        // The user search lists Bob and Cat but not Maria, each labelled by Maria's connection to
        // them.
        waitUntil { rows(users) == listOf("Bob:Follow", "Cat:Following") }
        clickRow(users, 0, R.id.tv_friends_option)
        // A new follow stays pending until the other side answers.
        waitUntil { rows(users)[0] == "Bob:Pending" }
        assertEquals(StubServer.PENDING, connected(maria, bob))
        clickRow(users, 0, R.id.tv_friends_option)
        // Cancelling a pending request needs the sheet's confirmation, while following took a
        // single tap.
        confirmSheet("Cancel Request")
        waitUntil { rows(users)[0] == "Bob:Follow" }
        clickRow(users, 1, R.id.tv_friends_option)
        confirmSheet("UnFollow")
        waitUntil { rows(users)[1] == "Cat:Follow" }
        // The cancelled request and the unfollow both deleted their records rather than changing a
        // status.
        assertEquals(0, StubServer.connections.size)
    }

    @Test
    fun sentRequestsAreCancelledAndReceivedOnesApprovedOrDeleted() {
        val maria = signUp("Maria", "maria@example.com", role = 4)
        val (bob, cat, dan) = signUpAll("Bob", "Cat", "Dan")
        follow(bob, maria, accept = false); follow(cat, maria, accept = false); follow(maria, dan, accept = false)
        val following = openList(R.id.ll_profile_following)
        waitUntil { shown(following, R.id.ll_friend_request) }
        click(following, R.id.ll_friend_request)
        val sent = next(following, FriendsActivity::class.java)
        // In the sent list one tap cancels, with no sheet to confirm.
        clickRow(sent, 0, R.id.tv_friends_option)
        waitUntil { rows(sent).isEmpty() }
        assertEquals(null, connected(maria, dan))
        val followers = openList(R.id.ll_profile_followers)
        waitUntil { shown(followers, R.id.ll_friend_request) }
        click(followers, R.id.ll_friend_request)
        val received = next(followers, FriendsActivity::class.java)
        assertEquals(listOf("Bob:Approve", "Cat:Approve"), rows(received))
        // Approving turns Bob's request into an accepted connection and takes his row off the
        // list.
        clickRow(received, 0, R.id.tv_friends_option)
        waitUntil { rows(received) == listOf("Cat:Approve") }
        assertEquals(StubServer.ACCEPTED, connected(bob, maria))
        // The cancel icon on a received row asks through an AlertDialog, and its positive button
        // deletes the request.
        clickRow(received, 0, R.id.img_cancel_friend)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { rows(received).isEmpty() }
        assertEquals(null, connected(cat, maria))
    }

    @Test
    fun unfollowAndRemoveFollowerLeaveTheListsAndTheServer() {
        val maria = signUp("Maria", "maria@example.com", role = 4)
        val (bob, cat) = signUpAll("Bob", "Cat")
        follow(maria, bob); follow(cat, maria)
        val profile = openProfile(logIn("maria@example.com"))
        click(profile, R.id.ll_profile_following)
        val following = next(profile, FriendsActivity::class.java)
        clickRow(following, 0, R.id.tv_friends_option)
        confirmSheet("Unfollow")
        waitUntil { rows(following).isEmpty() }
        assertEquals(null, connected(maria, bob))
        following.onBackPressed() // the system back button
        back(profile, following)
        // The profile's following count must fall to 0 once the list has returned.
        waitUntil { text(profile, R.id.txt_profile_following) == "0" }
        val followers = openList(R.id.ll_profile_followers)
        // Followers are removed with their own icon and a sheet labelled Remove.
        clickRow(followers, 0, R.id.img_remove_friend)
        confirmSheet("Remove")
        waitUntil { rows(followers).isEmpty() }
        assertEquals(null, connected(cat, maria))
    }

    /** Taps the follow button through [steps]: the label it shows and the connection of [me] to [them] then. */
    private fun followSteps(a: Activity, me: String, them: String, vararg steps: Pair<String, String?>) =
        steps.forEachIndexed { i, (label, status) ->
            waitUntil { text(a, R.id.tv_profile_follow) == label }
            // The label and the stub's record are checked at the same step, so the button and the
            // server must agree after every tap.
            assertEquals(status, connected(me, them))
            // The last step is checked but not tapped, so four steps make three taps.
            if (i < steps.size - 1) click(a, R.id.ll_profile_follow)
        }

    @Test
    fun friendsProfileFollowsUnfollowsCancelsAndBlocks() {
        val maria = signUp("Maria", "maria@example.com", role = 4)
        val (bob, cat) = signUpAll("Bob", "Cat")
        // Maria follows Bob; Cat follows Maria, and Maria's own request to Cat is still pending.
        follow(maria, bob); follow(cat, maria); follow(maria, cat, accept = false)
        val following = openList(R.id.ll_profile_following)
        clickRow(following, 0)
        // Android hands a result back, and so the list refreshes, only to a screen started for one.
        assertNotEquals(-1, shadowOf(following).peekNextStartedActivityForResult().requestCode)
        val friend = next(following, ProfileForBlockedFollowFollowersActivity::class.java)
        val (accepted, pending) = StubServer.ACCEPTED to StubServer.PENDING
        // Unfollow removes the connection, Follow sends a request that stays pending, and Cancel
        // Request removes it again.
        followSteps(friend, maria, bob, "Unfollow" to accepted, "Follow" to null, "Cancel Request" to pending, "Follow" to null)
        assertEquals("Bob", text(friend, R.id.txt_profile_name))
        // The block button is hidden on the profile opened from the following list; the follower's
        // profile below uses it.
        assertEquals(false, shown(friend, R.id.ll_profile_block))
        click(friend, R.id.iv_profile_back)
        back(following, friend) // the list no longer holds Bob
        waitUntil { shown(following, R.id.tv_friends_empty) }
        val followers = openList(R.id.ll_profile_followers)
        clickRow(followers, 0)
        val follower = next(followers, ProfileForBlockedFollowFollowersActivity::class.java)
        // Cat follows Maria, but Maria's own request to Cat is pending, so the button starts at
        // Cancel Request.
        followSteps(follower, maria, cat, "Cancel Request" to pending, "Follow" to null, "Cancel Request" to pending, "Follow" to null)
        assertEquals("Cat", text(follower, R.id.txt_profile_name))
        click(follower, R.id.ll_profile_block)
        waitUntil { text(follower, R.id.tv_profile_block) == "Unblock" }
        // Blocks are kept on Maria's own user record as a set of blocked ids.
        assertEquals(setOf(userId(cat)), StubServer.users.getValue(userId(maria)).blocked)
        click(follower, R.id.ll_profile_block)
        waitUntil { text(follower, R.id.tv_profile_block) == "Block" }
        assertEquals(emptySet<String>(), StubServer.users.getValue(userId(maria)).blocked)
    }

    @Test
    fun blockedUsersOpenTheirProfileWithUnblock() {
        val maria = signUp("Maria", "maria@example.com", role = 4)
        val (bob) = signUpAll("Bob")
        // Blocked through the API directly, so the list has a row before the screen opens.
        api("block", maria, "block_user_id" to userId(bob))
        val blocked = openList(R.id.ll_profile_blocked)
        waitUntil { rows(blocked) == listOf("Bob") }
        clickRow(blocked, 0)
        val profile = next(blocked, ProfileForBlockedFollowFollowersActivity::class.java)
        assertEquals("Bob", text(profile, R.id.txt_profile_name))
        val me = StubServer.users.getValue(userId(maria))
        // Three rounds: each checks the label and Maria's stored set, then taps, so each tap flips
        // both.
        for ((label, blockedIds) in listOf("Unblock" to setOf(userId(bob)), "Block" to emptySet(), "Unblock" to setOf(userId(bob)))) {
            waitUntil { text(profile, R.id.tv_profile_block) == label }
            assertEquals(blockedIds, me.blocked)
            click(profile, R.id.ll_profile_block)
        }
    }

    @Test
    fun blockedListRefusedByTheServerClosesItsProgressAndSaysWhy() {
        signUp("Maria", "maria@example.com", role = 4)
        // A JSON error body, whose message the app shows as the toast.
        serverAnswers("block-users", 500, """{"status_code":500,"message":"Server error"}""")
        val blocked = openList(R.id.ll_profile_blocked)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Server error" }
        // The progress dialog closes on a failure too.
        assertFalse(blocked.mDialog.isShowing)
        serverAnswers("block-users", 502, "<html>Bad gateway</html>")
        val again = openList(R.id.ll_profile_blocked)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Something is wrong, please try again" }
        assertFalse(again.mDialog.isShowing)
    }

    @Test
    fun followersProfileWithAnEmptyConnectionListShowsFollowAndARefusalWithoutJsonSaysSo() {
        val maria = signUp("Maria", "maria@example.com", role = 4)
        val (cat) = signUpAll("Cat")
        follow(cat, maria)
        val followers = openList(R.id.ll_profile_followers)
        // Cat's profile as a server may send it when Maria does not follow Cat: an empty list.
        val profile = api("profile?other_user_id=" + userId(cat), maria)
        // Only the connections array is replaced; the rest is the stub's own answer for Cat.
        profile.getAsJsonObject("data").add("connections", JsonArray())
        // This answer holds until the next serverAnswers call for the profile path.
        serverAnswers("profile", 200, profile.toString())
        clickRow(followers, 0)
        val follower = next(followers, ProfileForBlockedFollowFollowersActivity::class.java)
        waitUntil { !follower.mDialog!!.isShowing }
        // An empty connections list counts as no connection, so the button reads Follow.
        assertEquals(listOf("Cat", "Follow"), listOf(text(follower, R.id.txt_profile_name), text(follower, R.id.tv_profile_follow)))
        serverAnswers("profile", 502, "<html>Bad gateway</html>")
        clickRow(followers, 0)
        next(followers, ProfileForBlockedFollowFollowersActivity::class.java)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Something is wrong, please try again" }
    }

    @Test
    fun requestsAnsweredWithoutJsonShowTheGenericMessageAndKeepTheRows() {
        val maria = signUp("Maria", "maria@example.com", role = 4)
        val (bob, _, dan) = signUpAll("Bob", "Cat", "Dan")
        follow(maria, bob); follow(dan, maria, accept = false)
        serverAnswers("send", 502, "<html>Bad gateway</html>")
        serverAnswers("respond", 500, "")
        // Each refusal must show the generic toast and leave the rows exactly as before, so a
        // failed call changes no label.
        fun refused(a: Activity, expected: List<String>, act: () -> Unit) {
            ShadowToast.reset()
            act()
            waitUntil { ShadowToast.getTextOfLatestToast() == "Something is wrong, please try again" }
            assertEquals(expected, rows(a))
        }
        val following = openList(R.id.ll_profile_following)
        refused(following, listOf("Bob:Following")) { clickRow(following, 0, R.id.tv_friends_option); confirmSheet("Unfollow") }
        click(following, R.id.iv_friends_add)
        val users = next(following, FriendsActivity::class.java)
        // Bob, Cat and Dan are all listed before Cat's row is tapped.
        waitUntil { rows(users).size == 3 }
        // Cat's follow fails, so her row keeps its Follow label.
        refused(users, listOf("Bob:Following", "Cat:Follow", "Dan:Follow")) { clickRow(users, 1, R.id.tv_friends_option) }
        val followers = openList(R.id.ll_profile_followers)
        waitUntil { shown(followers, R.id.ll_friend_request) }
        click(followers, R.id.ll_friend_request)
        val received = next(followers, FriendsActivity::class.java)
        refused(received, listOf("Dan:Approve")) { clickRow(received, 0, R.id.tv_friends_option) }
    }
}
