/*
 * Signs in through each social row of the login screen, with the test playing the provider's side.
 * answer takes the Activity a row starts and hands its result straight back with receiveResult.
 * returning registers a user with social-media-register and sets a role beforehand, so the app
 * finds a known user and goes home at once; a new user is first asked for a role in a dialog. home
 * waits for the login call to come back and opens MainActivity. The Snapchat grant is started from
 * the application and its answer comes back as a redirect uri opened in SnapKitActivity.
 */
package com.app.artbookapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.app.artbookapp.activities.LoginActivity
import com.app.artbookapp.activities.MainActivity
import com.app.artbookapp.stubserver.StubServer
import com.app.artbookapp.utils.Constants
import com.app.artbookapp.utils.Pref
import com.facebook.FacebookActivity
import com.nikola.jakshic.instagramauth.AuthActivity
import com.nikola.jakshic.instagramauth.AuthManager
import com.snapchat.kit.sdk.AuthTokenManager
import com.snapchat.kit.sdk.SnapKitActivity
import com.twitter.sdk.android.core.identity.OAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SocialLoginTest : AppTest() {

    /** Taps [row]; the provider's page (an Activity of [page]) answers with [extras]. */
    private fun answer(login: LoginActivity, row: Int, page: Class<*>, vararg extras: Pair<String, String>) {
        click(login, row)
        // Taking the Intent from the queue both checks which page the row opened and gives
        // receiveResult the request to answer.
        val request = shadowOf(login).nextStartedActivity
        assertEquals(page.name, request.component!!.className)
        val result = Intent().apply { extras.forEach { putExtra(it.first, it.second) } }
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, result)
    }

    /** A user who signed in with [provider] before and chose [role]. */
    private fun returning(provider: String, token: String, role: Int): String {
        // The returned JSON holds the new user's token and data.id; the token is used at once to
        // set role_id.
        val user = api("social-media-register", null, "provider" to provider, "access_token" to token)
        api("update-profile", user.get("token").asString, "role_id" to role.toString())
        return user.getAsJsonObject("data").get("id").asString
    }

    private fun home(login: LoginActivity): MainActivity {
        // peek, not next, because next() takes the Intent itself and checks it opens MainActivity.
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        return next(login, MainActivity::class.java)
    }

    @Test
    fun facebookNewUserChoosesARoleAndLandsHome() {
        val login = launch(LoginActivity::class.java)
        answer(login, R.id.ll_signin_facebook, FacebookActivity::class.java, "token" to "fb-1")
        // The role dialog appears only after the server replies, so the wait runs the looper until
        // the latest dialog holds the ll_social view.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.ll_social) != null }
        val dialog = ShadowDialog.getLatestDialog()
        // The test expects this row to give role 3, checked below both on the server and in the
        // saved preferences.
        dialog.findViewById<View>(R.id.ll_social_artlover).performClick()
        dialog.findViewById<View>(R.id.ll_social).performClick()
        val main = home(login)
        val user = StubServer.users.values.single()
        // Provider and access token are stored as sent, so the next sign-in can find this user.
        assertEquals(listOf("facebook", "fb-1", 3), listOf(user.provider, user.providerToken, user.role))
        assertEquals(3, Pref.getValue(main, Constants.PREF_ROLE, 0))
        // The social flag is saved as the string "1".
        assertEquals("1", Pref.getValue(main, Constants.PREF_IS_SOCIAL_LOGIN, ""))
        // The saved token maps back to the same user on the server.
        assertEquals(user.id, StubServer.tokens[Pref.getValue(main, Constants.PREF_TOKEN, "")])
    }

    @Test
    fun twitterReturningUserLandsHomeDirectly() {
        val id = returning("twitter", "tw-1", 2)
        val login = launch(LoginActivity::class.java)
        answer(login, R.id.ll_signin_twitter, OAuthActivity::class.java, "token" to "tw-1", "secret" to "s", "user_name" to "maria")
        val main = home(login)
        assertEquals(id, Pref.getValue(main, Constants.PREF_USERID, ""))
        assertEquals(2, Pref.getValue(main, Constants.PREF_ROLE, 0))
        // Still one user: the login matched the registered one rather than making a new user.
        assertEquals(1, StubServer.users.size)
    }

    @Test
    fun instagramSignsInAndItsRowLogsOut() {
        // AuthManager is one shared instance, so logging out first makes the row start
        // AuthActivity whatever an earlier test left.
        AuthManager.getInstance().logout()
        val id = returning("instagram", "ig-1", 4)
        val login = launch(LoginActivity::class.java)
        answer(login, R.id.ll_signin_instagram, AuthActivity::class.java, "token" to "ig-1")
        assertEquals(id, Pref.getValue(home(login), Constants.PREF_USERID, ""))
        // Signed in: the next tap on the row only logs out.
        val again = launch(LoginActivity::class.java)
        click(again, R.id.ll_signin_instagram)
        // While signed in, the tap starts no Activity and only logs out.
        assertNull(shadowOf(again).nextStartedActivity)
        assertFalse(AuthManager.getInstance().isLoggedIn)
        click(again, R.id.ll_signin_instagram)
        // Once logged out, the row starts the provider's page again.
        assertEquals(AuthActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun snapchatGrantReachesTheLoginScreen() {
        val id = returning("snapchat", "sc-1", 3)
        val login = launch(LoginActivity::class.java)
        click(login, R.id.ll_signin_snapchat)
        // The grant is started from the application, not the login screen, so it is read from the
        // application's queue.
        val grant = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(AuthTokenManager.ACTION_TOKEN_GRANT, grant.action)
        // The provider redirects to the uri the manifest registers.
        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse("artbookapp://snap-kit/?access_token=sc-1"))
        // Checks that the manifest routes this redirect uri to SnapKitActivity.
        assertEquals(SnapKitActivity::class.java.name, login.packageManager.resolveActivity(redirect, 0)!!.activityInfo.name)
        // Opening the redirect carries the access token back; the login screen then opens home,
        // which is why home(login) is waited on next.
        launch(SnapKitActivity::class.java, redirect)
        assertEquals(id, Pref.getValue(home(login), Constants.PREF_USERID, ""))
    }
}
