// Stand-in for the Instagram auth library: login starts AuthActivity for a result (request code
// REQUEST_CODE) and the hosting Activity passes its results to onActivityResult. The token is
// kept in memory until logout.
//
// Result Intent extras, set by the host that plays the sign-in page: RESULT_OK with "token"
// (String) and optionally "user_id" (String, what getUserInfoAsync reports) signs in and calls
// LoginCallback.onSuccess; any other result calls onError with
// InstagramAuthAccessDeniedException.
package com.nikola.jakshic.instagramauth

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper

class AuthManager private constructor() {

    var token: String? = null
        private set
    private var userId = ""
    private var loginCallback: LoginCallback? = null

    val isLoggedIn get() = token != null

    abstract class LoginCallback {
        abstract fun onSuccess()
        abstract fun onError(e: InstagramAuthException)
    }

    interface Callback<T> {
        fun onSuccess(item: T)
        fun onError(e: InstagramAuthException)
    }

    fun login(activity: Activity, callback: LoginCallback) {
        loginCallback = callback
        activity.startActivityForResult(Intent(activity, AuthActivity::class.java), REQUEST_CODE)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        val newToken = data?.getStringExtra("token")
        if (data != null && resultCode == Activity.RESULT_OK && newToken != null) {
            token = newToken
            userId = data.getStringExtra("user_id") ?: ""
            loginCallback?.onSuccess()
        } else {
            loginCallback?.onError(InstagramAuthAccessDeniedException("Access denied"))
        }
    }

    fun logout() {
        token = null
        userId = ""
    }

    fun getUserInfoAsync(callback: Callback<UserInfo>) {
        val signedIn = isLoggedIn
        val info = UserInfo(userId)
        Handler(Looper.getMainLooper()).post {
            if (signedIn) callback.onSuccess(info) else callback.onError(InstagramAuthTokenException("Not logged in"))
        }
    }

    companion object {
        const val REQUEST_CODE = 0x1601

        private val instance = AuthManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
