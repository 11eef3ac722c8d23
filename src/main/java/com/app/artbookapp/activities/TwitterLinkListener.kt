package com.app.artbookapp.activities

import android.app.AlertDialog
import android.content.Context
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
            val builder = StringBuilder().append("")
            // The !! relies on the success check, since result is only read when the task
            // succeeded.
            val result = task.result!!
            Log.e("task3", builder.append(result).toString())
            val activity = this.parent.loginActivity
            val auth = this.parent.loginActivity.mAuth!!
            // Reloads the activity's user from auth so it reflects the linked account.
            activity.user = auth.currentUser
            val builder1 = StringBuilder().append("")
            val user = this.parent.loginActivity.user
            Log.d("twitter user", builder1.append(user?.displayName).toString())
        } else {
            val builder = AlertDialog.Builder(this.parent.loginActivity as Context)
            builder.setTitle("Error Message")
            // The !! assumes a failed task always carries an exception.
            val exception = task.exception!!
            builder.setMessage(exception.message)
            // Clearing runs only when OK is pressed, not when the dialog is closed another way.
            builder.setPositiveButton("OK", DialogInterface.OnClickListener { dialog, which ->
                // Drop the Twitter session and its cookies after a failed link
                CookieSyncManager.createInstance(this.parent.loginActivity as Context)
                CookieManager.getInstance().removeSessionCookie()
                val instance = TwitterCore.getInstance()
                instance.sessionManager.clearActiveSession()
            }).show()
        }
    }
}
