// Stand-in for the Facebook SDK: starts com.facebook.FacebookActivity for a result (request code
// REQUEST_CODE, the asked permissions in the extra "permissions" as a String array list); the
// result goes through CallbackManager.onActivityResult, whose comment lists the result extras.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookActivity
import com.facebook.FacebookCallback
import com.facebook.Profile

class LoginManager private constructor() {

    fun logInWithReadPermissions(activity: Activity, permissions: Collection<String>) {
        val intent = Intent(activity, FacebookActivity::class.java)
                .putStringArrayListExtra("permissions", ArrayList(permissions))
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    fun registerCallback(callbackManager: CallbackManager?, callback: FacebookCallback<LoginResult>?) {
        callbackManager?.callback = callback
    }

    fun logOut() {
        Profile.current = null
    }

    companion object {
        const val REQUEST_CODE = 0xFB01

        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
