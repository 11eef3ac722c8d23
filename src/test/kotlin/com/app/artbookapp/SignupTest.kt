/*
 * Walks the sign-up screen against the server stub: the location permission asked through Dexter,
 * the role rows, the order of field checks and how refusals are reported. Each test must answer
 * Dexter's screen first, since it is started when the sign-up screen opens. With the permission
 * and a last known network location, the coordinates reach the server as strings; without the
 * permission they arrive as "0.0". The sign-up result is handed to the login screen by the test
 * itself with receiveResult.
 */
package com.app.artbookapp

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.widget.EditText
import com.app.artbookapp.activities.LoginActivity
import com.app.artbookapp.activities.MainActivity
import com.app.artbookapp.activities.SignupActivity
import com.app.artbookapp.stubserver.StubServer
import com.app.artbookapp.utils.Constants
import com.app.artbookapp.utils.Pref
import com.karumi.dexter.DexterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SignupTest : AppTest() {

    private val coarse = Manifest.permission.ACCESS_COARSE_LOCATION

    /** Dexter asks in its own screen; the person answers the system's question there. */
    private fun answerDexter(signup: SignupActivity, grant: Boolean) {
        val dexter = next(signup, DexterActivity::class.java)
        // Dexter's screen records the request it made; asserting one permission checks that only
        // coarse location is asked.
        val asked = shadowOf(dexter).lastRequestedPermission
        assertEquals(coarse, asked.requestedPermissions.single())
        // The grant is recorded before the callback, so later permission checks by the app see it
        // too.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(coarse)
        dexter.onRequestPermissionsResult(asked.requestCode, arrayOf(coarse),
            intArrayOf(if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED))
        // Dexter's screen closes once it has the answer.
        assertTrue(dexter.isFinishing)
    }

    @Test
    fun signupWithLocationAndRoleOpensHome() {
        val lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        // Set on the network provider, the one GPSTracker reads; 48.85 and 2.35 come back on the
        // server as "48.85" and "2.35".
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER,
            Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 48.85; longitude = 2.35 })
        val login = launch(LoginActivity::class.java)
        click(login, R.id.ll_signin_signup)
        val first = next(login, SignupActivity::class.java)
        answerDexter(first, grant = true)
        // The first visit only checks that the link back to sign-in closes the sign-up screen.
        click(first, R.id.ll_signup_signin)
        assertTrue(first.isFinishing)

        click(login, R.id.ll_signin_signup)
        // peek leaves the Intent queued for next(); it is kept so the sign-up result can be
        // delivered to it later.
        val request = shadowOf(login).peekNextStartedActivity()
        val signup = next(login, SignupActivity::class.java)
        // The test expects this row to give role 4; with no row tapped the role is 2, as the
        // second test shows.
        click(signup, R.id.ll_signup_both)
        type(signup, R.id.edt_signup_name, "Maria")
        type(signup, R.id.edt_signup_email, "maria@example.com")
        type(signup, R.id.edt_signup_password, "secret123")
        type(signup, R.id.edt_signup_con_password, "secret123")
        click(signup, R.id.ll_signup)
        // The sign-up call comes back on another thread; waiting runs the main looper until the
        // screen closes.
        waitUntil { signup.isFinishing }
        val user = StubServer.users.values.single()
        assertEquals(listOf("Maria", "maria@example.com", 4, "48.85", "2.35"),
            listOf(user.name, user.email, user.role, user.latitude, user.longitude))
        assertEquals(Activity.RESULT_OK, shadowOf(signup).resultCode)
        // The single token the server issued is the one saved under PREF_TOKEN.
        assertEquals(StubServer.tokens.keys.single(), Pref.getValue(signup, Constants.PREF_TOKEN, ""))

        // Handing RESULT_OK to the login screen makes it open the home screen and close itself.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, null)
        next(login, MainActivity::class.java)
        assertTrue(login.isFinishing)
    }

    @Test
    fun signupChecksTheFieldsInOrderAndWorksWithoutLocation() {
        val signup = launch(SignupActivity::class.java)
        answerDexter(signup, grant = false)
        // Each entry is a field id with the text typed into it, then the error expected before
        // that text is typed. For example, "secret" is first checked empty (enter_password), then
        // typed, and the next click reports it too weak (enter_valid_password) before "secret123"
        // goes in.
        val checks = listOf(
            R.id.edt_signup_name to "Maria" to R.string.enter_name,
            R.id.edt_signup_email to "maria" to R.string.enter_email_address,
            R.id.edt_signup_email to "maria@example.com" to R.string.enter_valid_email_address,
            R.id.edt_signup_password to "secret" to R.string.enter_password,
            R.id.edt_signup_password to "secret123" to R.string.enter_valid_password,
            R.id.edt_signup_con_password to "secret12" to R.string.enter_con_password,
            R.id.edt_signup_con_password to "secret123" to R.string.password_does_not_match)
        // Each click must flag the first field that still fails and leave the others; the text is
        // typed only after the check.
        for ((step, message) in checks) {
            click(signup, R.id.ll_signup)
            assertEquals(signup.getString(message), signup.findViewById<EditText>(step.first).error)
            type(signup, step.first, step.second)
        }
        // No click with a failing field reached the server.
        assertTrue(StubServer.users.isEmpty())
        // Now valid; no role tapped (artist) and no location permission.
        click(signup, R.id.ll_signup)
        waitUntil { signup.isFinishing }
        val user = StubServer.users.values.single()
        // No row tapped gives role 2, and the denied permission gives "0.0" for both coordinates.
        assertEquals(listOf(2, "0.0", "0.0"), listOf(user.role, user.latitude, user.longitude))
    }

    @Test
    fun refusedSignupsShowTheServersMessageOrTheGenericOne() {
        // The email is registered first, so the app's sign-up is refused as a duplicate.
        signUp("Maria", "maria@example.com")
        val signup = launch(SignupActivity::class.java)
        answerDexter(signup, grant = false)
        listOf(R.id.edt_signup_name to "Maria", R.id.edt_signup_email to "maria@example.com",
            R.id.edt_signup_password to "secret123", R.id.edt_signup_con_password to "secret123").forEach { type(signup, it.first, it.second) }
        val taken = "The email has already been taken"
        // The stub's own refusal, the same one inside an HTTP success, then a page that is not JSON.
        for ((answer, message) in listOf(null to taken, (200 to """{"status_code":400,"message":"$taken"}""") to taken,
                (502 to "<html>Bad gateway</html>") to "Something is wrong, please try again")) {
            // A null answer keeps the stub's own refusal; the others replace the sign-up path for
            // the rest of the test. The 200 answer checks that the message comes from the body's
            // status_code, not the HTTP code, and the HTML page that the generic message is shown.
            answer?.let { serverAnswers("sign-up", it.first, it.second) }
            // Clearing the last toast makes the wait below hold out for this round's toast rather
            // than the previous one.
            ShadowToast.reset()
            click(signup, R.id.ll_signup)
            waitUntil { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            // A refusal leaves the screen open for another try.
            assertFalse(signup.isFinishing)
        }
        // Only the user made by signUp exists after the three refusals.
        assertEquals(1, StubServer.users.size)
    }
}
