/*
 * Checks the forgot-password dialog on the login screen. A blank or malformed address gets an
 * error on the field and no toast; a well-formed one brings the server's answer as a toast. An
 * unknown address keeps the dialog open, and a known one closes it.
 */
package com.app.artbookapp

import android.view.View
import android.widget.EditText
import com.app.artbookapp.activities.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ForgotPasswordTest : AppTest() {

    @Test
    fun forgotPasswordChecksTheEmailThenSendsIt() {
        signUp("Maria", "maria@example.com")
        val login = launch(LoginActivity::class.java)
        click(login, R.id.txt_signin_forgot)
        val dialog = ShadowDialog.getLatestDialog()
        val email = dialog.findViewById<EditText>(R.id.edt_forgot_email)
        val send = dialog.findViewById<View>(R.id.ll_forgot)
        send.performClick()
        assertEquals(login.getString(R.string.enter_email_address), email.error)
        email.setText("maria")
        send.performClick()
        assertEquals(login.getString(R.string.enter_valid_email_address), email.error)
        // No toast yet: both checks reported on the field itself.
        assertEquals(0, ShadowToast.shownToastCount())

        email.setText("nobody@example.com")
        send.performClick()
        // Counting toasts tells this answer apart from any earlier toast.
        waitUntil { ShadowToast.shownToastCount() == 1 }
        assertEquals("No user has that email address", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        email.setText("maria@example.com")
        send.performClick()
        waitUntil { ShadowToast.shownToastCount() == 2 }
        assertEquals("Password reset instructions have been sent to maria@example.com", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
    }
}
