/*
 * Drives the login screen under Robolectric against the StubServer that AppTest's helpers seed.
 * The tests check that the fields and the social-login row are visible, and that an email login
 * stores name, role and token in Pref. They also check that the sign-in button validates the
 * fields one rule at a time, and that a rejected password leaves the user on the screen. Accounts
 * are created first with signUp and read back through Pref on the screen logIn returns.
 */
package com.app.artbookapp

import android.widget.EditText
import com.app.artbookapp.activities.LoginActivity
import com.app.artbookapp.utils.Constants
import com.app.artbookapp.utils.Pref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import com.app.artbookapp.stubserver.StubServer
import org.robolectric.shadows.ShadowToast

class LoginTest : AppTest() {

    @Test
    fun launchShowsTheLoginScreen() {
        val login = launch(LoginActivity::class.java)
        // isShown is true only when the view and all of its ancestors are visible, so this also
        // fails if a parent layout is hidden.
        assertTrue(login.findViewById<EditText>(R.id.edt_signin_email).isShown)
        assertTrue(login.findViewById<EditText>(R.id.edt_signin_password).isShown)
        assertTrue(login.findViewById<android.view.View>(R.id.ll_signin_facebook).isShown)
    }

    @Test
    fun emailLoginStoresTheUserAndOpensHome() {
        signUp("Maria", "maria@example.com", role = 3)
        val home = logIn("maria@example.com")
        assertEquals("Maria", Pref.getValue(home, Constants.PREF_NAME, ""))
        // Role 3 is the value given to signUp, so the stored role has to come from the login
        // answer.
        assertEquals(3, Pref.getValue(home, Constants.PREF_ROLE, 0))
        // The saved token must equal the last key in StubServer.tokens, which this test treats as
        // the token issued by this login.
        assertEquals(StubServer.tokens.keys.last(), Pref.getValue(home, Constants.PREF_TOKEN, ""))
    }

    @Test
    fun loginChecksTheFieldsInOrder() {
        val login = launch(LoginActivity::class.java)
        val email = login.findViewById<EditText>(R.id.edt_signin_email)
        val password = login.findViewById<EditText>(R.id.edt_signin_password)
        // With both fields empty, the first click may only flag the email field; each later click
        // fills one more input to reach the next rule.
        click(login, R.id.ll_signin)
        assertEquals(login.getString(R.string.enter_email_address), email.error)
        email.setText("maria")
        click(login, R.id.ll_signin)
        // "maria" is not empty but lacks a valid address form, so the error switches to the
        // validity message.
        assertEquals(login.getString(R.string.enter_valid_email_address), email.error)
        email.setText("maria@example.com")
        click(login, R.id.ll_signin)
        assertEquals(login.getString(R.string.enter_password), password.error)
        // nextStartedActivity is null, so none of the three failed clicks opened another screen.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun wrongPasswordShowsTheServersMessageAndStays() {
        signUp("Maria", "maria@example.com")
        val login = launch(LoginActivity::class.java)
        type(login, R.id.edt_signin_email, "maria@example.com")
        type(login, R.id.edt_signin_password, "wrong-one")
        click(login, R.id.ll_signin)
        // The reply arrives off the main thread, so the test waits for a toast before reading its
        // text, which must be the server's own message.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)
    }
}
