/*
 * Handles the result of a Firebase sign-in with a Twitter credential, dismissing the progress
 * dialog either way. Success stores the current Firebase user on the activity; failure falls back
 * to linking the same credential to the signed-in user, with TwitterLinkListener handling the
 * outcome.
 */
package com.app.artbookapp.activities

import android.app.Dialog
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult

internal class TwitterLoginListener(val loginActivity: LoginActivity, private val mDialog: Dialog, private val credential: AuthCredential) : OnCompleteListener<AuthResult> {

    override fun onComplete(task: Task<AuthResult>) {
        if (!task.isSuccessful) {
            mDialog.dismiss()
            val auth = loginActivity.mAuth!!
            // Linking needs a signed-in user; with none, the sign-in error is shown as a failed
            // link's is.
            val currentUser = auth.currentUser
            if (currentUser == null) {
                TwitterLinkListener(this).onComplete(task)
                return
            }
            // The link listener gets this instance so it can reach loginActivity, which is why
            // that property is not private.
            currentUser.linkWithCredential(credential)
                .addOnCompleteListener(TwitterLinkListener(this))
        } else {
            mDialog.dismiss()
            Log.e("task3", "" + task.result!!)
            loginActivity.user = loginActivity.mAuth!!.currentUser
            Log.d("twitter user", "" + loginActivity.user?.displayName)
        }
    }
}
