/*
 * Covers the user's own profile, role-dependent rows, editing with a cover image, changing the
 * password, logging out, and another user's profile opened as MapActivity opens it. ResultAtFinish
 * records each activity's result when it first finishes. PeopleAppTest.back replays that result
 * into the parent, so the chain edit, profile, home can be checked screen by screen. Server state
 * is prepared through api and follow and read back from StubServer to confirm each screen's
 * effect.
 */
package com.app.artbookapp

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.artbookapp.activities.EditProfileActivity
import com.app.artbookapp.activities.LoginActivity
import com.app.artbookapp.activities.MainActivity
import com.app.artbookapp.activities.MyProfileActivity
import com.app.artbookapp.model.UserData
import com.app.artbookapp.stubserver.StubServer
import com.app.artbookapp.utils.Constants
import com.app.artbookapp.utils.Pref
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.util.WeakHashMap
import javax.imageio.ImageIO

@Config(shadows = [ResultAtFinish::class])
class ProfileTest : PeopleAppTest() {

    @Test
    fun myProfileShowsTheServersData() {
        val maria = signUp("Maria", "maria@example.com", role = 2)
        // Phone and about are set on the server before login, so the profile must show what the
        // server returns.
        api("update-profile", maria, "phone" to "555 0101", "about" to "Paints seas")
        follow(signUp("Bob", "bob@example.com"), maria)
        val profile = openProfile(logIn("maria@example.com"))
        assertEquals("Maria", text(profile, R.id.txt_profile_name))
        assertEquals("maria@example.com", text(profile, R.id.txt_profile_mail))
        assertEquals("Paints seas", text(profile, R.id.txt_profile_about))
        assertEquals("555 0101", text(profile, R.id.txt_profile_mobile))
        // Bob's follow makes Maria's follower count 1.
        assertEquals("1", text(profile, R.id.txt_profile_followers))
        assertTrue(shown(profile, R.id.ll_profile_change_password) && shown(profile, R.id.iv_profile_edit))
    }

    @Test
    fun profileRowsFollowTheRoleAndTheLoginKind() {
        // Each triple is a role and whether the followers and following rows show: role 2 shows
        // followers only, role 3 following only, and role 4 both.
        for ((role, followers, following) in listOf(Triple(2, true, false), Triple(3, false, true), Triple(4, true, true))) {
            signUp("User", "u$role@example.com", role)
            val profile = openProfile(logIn("u$role@example.com"))
            assertEquals(followers, shown(profile, R.id.ll_profile_followers))
            assertEquals(following, shown(profile, R.id.ll_profile_following))
        }
        val home = logIn("u4@example.com")
        // Marking the session as a social login hides the change-password row on the next profile
        // opened.
        Pref.setValue(home, Constants.PREF_IS_SOCIAL_LOGIN, "1")
        assertFalse(shown(openProfile(home), R.id.ll_profile_change_password))
    }

    @Test
    fun editProfileSavesAndHomeReloadsOnReturn() {
        val maria = signUp("Maria", "maria@example.com", role = 2)
        val home = logIn("maria@example.com")
        val profile = openProfile(home)
        click(profile, R.id.iv_profile_edit)
        val edit = next(profile, EditProfileActivity::class.java)
        type(edit, R.id.edt_editprofile_name, "Maria Sea")
        type(edit, R.id.edt_editprofile_about, "Paints seas")
        click(edit, R.id.iv_editprofile_cover)
        val jpeg = File(edit.cacheDir, "cover.jpg")
        // The picker is answered with a 64x48 JPEG written to the cache and returned under the
        // crop result key, as a cropper would return it.
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg)
        shadowOf(edit).receiveResult(shadowOf(edit).nextStartedActivity, Activity.RESULT_OK,
            Intent().putExtra("CROP_IMAGE_EXTRA_URI", Uri.fromFile(jpeg)))
        click(edit, R.id.txt_editprofile_save)
        // Save finishes the edit screen only after the server call, so the stub already holds the
        // new name and upload.
        waitUntil { edit.isFinishing }
        back(profile, edit)
        assertEquals("Maria Sea", text(profile, R.id.txt_profile_name))
        assertEquals("Paints seas", text(profile, R.id.txt_profile_about))
        assertEquals("Maria Sea", StubServer.users.getValue(userId(maria)).name)
        // Exactly one upload exists, and it and the cover path end in .jpg.
        assertTrue(StubServer.uploads.keys.single().endsWith(".jpg"))
        assertTrue(StubServer.users.getValue(userId(maria)).coverImg!!.endsWith(".jpg"))
        // Art is added straight through the API, so the single item on home can only come from a
        // reload after the profile returns.
        api("add-art", maria, "title" to "Sunset")
        profile.onBackPressed()
        back(home, profile)
        waitUntil { home.findViewById<RecyclerView>(R.id.rv_art_book_list).adapter?.itemCount == 1 }
    }

    @Test
    fun changePasswordChecksTheFieldsAndALaterLoginNeedsTheNewOne() {
        signUp("Maria", "maria@example.com")
        val profile = openProfile(logIn("maria@example.com"))
        click(profile, R.id.ll_profile_change_password)
        val dialog = ShadowDialog.getLatestDialog()
        val old = dialog.findViewById<EditText>(R.id.edt_change_old_password)
        val new = dialog.findViewById<EditText>(R.id.edt_change_new_password)
        val again = dialog.findViewById<EditText>(R.id.edt_change_re_password)
        // Fills all three fields and taps the button. The checks run in order: old empty, new
        // empty, new too short ("short" fails, "newsecret1" passes), confirm empty, then a
        // mismatch.
        fun change(o: String, n: String, a: String) {
            old.setText(o); new.setText(n); again.setText(a)
            dialog.findViewById<View>(R.id.ll_change).performClick()
        }
        change("", "", "")
        assertEquals(profile.getString(R.string.enter_old_password), old.error)
        change("secret123", "", "")
        assertEquals(profile.getString(R.string.enter_new_pass), new.error)
        change("secret123", "short", "")
        assertEquals(profile.getString(R.string.enter_valid_password), new.error)
        change("secret123", "newsecret1", "")
        assertEquals(profile.getString(R.string.enter_con__new_password), again.error)
        change("secret123", "newsecret1", "newsecret2")
        assertEquals(profile.getString(R.string.password_does_not_match), again.error)
        // No local error reaches the server, so the stored password is still the original.
        assertEquals("secret123", StubServer.users.values.first().password)
        change("wrong-one", "newsecret1", "newsecret1")
        // A wrong old password gets the server's message as a toast, and the dialog stays open for
        // another try.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Old password is incorrect" }
        assertTrue(dialog.isShowing)
        change("secret123", "newsecret1", "newsecret1")
        waitUntil { !dialog.isShowing }
        // Logging in with the new password succeeds only if the change reached the server.
        logIn("maria@example.com", "newsecret1")
    }

    @Test
    fun logoutClearsPrefAndReturnsToLogin() {
        val maria = userId(signUp("Maria", "maria@example.com"))
        Pref.setValue(RuntimeEnvironment.getApplication(), Constants.PREF_DEVICE_TOKEN, "device-1") // as the push service keeps it
        val profile = openProfile(logIn("maria@example.com"))
        click(profile, R.id.ll_profile_logout)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Logout is done once Pref's token is cleared, and the app then moves to the login screen.
        waitUntil { Pref.getValue(profile, Constants.PREF_TOKEN, "") == "" }
        next(profile, LoginActivity::class.java)
        assertTrue(profile.isFinishing)
        // The server's device token is cleared, so the one seen after the next login must be the
        // value still kept in Pref.
        StubServer.users.getValue(maria).deviceToken = null
        logIn("maria@example.com")
        assertEquals("device-1", StubServer.users.getValue(maria).deviceToken)
    }

    @Test
    fun otherUsersProfileFollowsCancelsAndReturnsOnBack() {
        val maria = signUp("Maria", "maria@example.com")
        val bob = signUp("Bob", "bob@example.com")
        follow(maria, bob)
        val home = logIn("maria@example.com")
        // As MapActivity opens it, with a user of GET users.
        val bobData = Gson().fromJson(api("users", maria).getAsJsonArray("data")[0], UserData::class.java)
        val profile = launch(MyProfileActivity::class.java, Intent(home, MyProfileActivity::class.java)
            .putExtra("userData", bobData).putExtra("position", 3).putExtra("from", "other"))
        assertEquals("Bob", text(profile, R.id.txt_profile_name))
        assertFalse(shown(profile, R.id.iv_profile_edit) || shown(profile, R.id.ll_profile_logout))
        // The follow accepted earlier shows Following. One click unfollows, leaving Follow and no
        // connections, and the next sends a pending request, leaving Cancel Request. The last
        // label is not clicked.
        for (label in listOf("Following", "Follow", "Cancel Request")) {
            waitUntil { text(profile, R.id.tv_profile_follow) == label }
            assertEquals(label == "Following", StubServer.connections.any { it.status == StubServer.ACCEPTED })
            assertEquals(label == "Cancel Request", StubServer.connections.any { it.status == StubServer.PENDING })
            if (label != "Cancel Request") click(profile, R.id.tv_profile_follow)
        }
        profile.onBackPressed()
        val (code, data) = ResultAtFinish.results.getValue(profile)
        assertEquals(Activity.RESULT_OK, code)
        assertEquals(3, data!!.getIntExtra("position", 0))
        // The returned UserData's first connection carries the pending request made in the loop,
        // under the status text the screen expects.
        assertEquals("pendding", data.getParcelableExtra<UserData>("userData")!!.connections!![0].status)
    }
}

/** Keeps the result an activity holds when it first finishes: the one Android hands to its caller. */
@Implements(Activity::class)
class ResultAtFinish : ShadowActivity() {
    /**
     * finish can run more than once. isFinishing is still false on the first call, so only that
     * call records the result Android delivers.
     */
    @Implementation
    override fun finish() {
        if (!realActivity.isFinishing) results[realActivity] = resultCode to resultIntent
        super.finish()
    }

    companion object {
        /**
         * Weak keys let finished activities be collected; the map is shared by every test in the
         * process.
         */
        val results = WeakHashMap<Activity, Pair<Int, Intent?>>()
    }
}

/** What the profile and friends tests share: users, their connections and the screens' views. */
abstract class PeopleAppTest : AppTest() {
    /** Hands [child]'s result, as it stood when it finished, to [parent] that started it. */
    fun back(parent: Activity, child: Activity) {
        // getValue throws if the child never finished, so back must follow the child's finish.
        val (code, data) = ResultAtFinish.results.getValue(child)
        // The child's own intent stands for the request that the parent started.
        shadowOf(parent).receiveResult(child.intent, code, data)
    }

    /**
     * Only the view's own visibility is checked, unlike isShown, which also checks every ancestor.
     */
    fun shown(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    fun openProfile(home: MainActivity): MyProfileActivity {
        click(home, R.id.iv_my_profile)
        val profile = next(home, MyProfileActivity::class.java)
        // A non-empty name means the profile's data has arrived and been shown.
        waitUntil { text(profile, R.id.txt_profile_name).isNotEmpty() }
        return profile
    }
}
