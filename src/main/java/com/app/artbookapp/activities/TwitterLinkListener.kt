package com.app.artbookapp.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.twitter.sdk.android.core.TwitterCore

/**
 * Runs after TwitterLoginListener falls back to linking the credential to the current user, or
 * reports its failed sign-in when no user is signed in.
 */
internal class TwitterLinkListener(private val parent: TwitterLoginListener) : OnCompleteListener<AuthResult> {

    override fun onComplete(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            // The !! relies on the success check, since result is only read when the task
            // succeeded.
            Log.e("task3", "" + task.result!!)
            // Reloads the activity's user from auth so it reflects the linked account.
            parent.loginActivity.user = parent.loginActivity.mAuth!!.currentUser
            Log.d("twitter user", "" + parent.loginActivity.user?.displayName)
        } else {
            val builder = AlertDialog.Builder(parent.loginActivity)
            builder.setTitle("Error Message")
            // The !! assumes a failed task always carries an exception.
            val exception = task.exception!!
            builder.setMessage(exception.message)
            // Clearing runs only when OK is pressed, not when the dialog is closed another way.
            builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which ->
                // Drop the Twitter session and its cookies after a failed link
                CookieSyncManager.createInstance(parent.loginActivity)
                CookieManager.getInstance().removeSessionCookie()
                TwitterCore.getInstance().sessionManager.clearActiveSession()
            }).show()
        }
    }
}
