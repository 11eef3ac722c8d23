// Stand-in for Snap Kit login: receives the grant's redirect (ACTION_VIEW; the manifest's intent
// filter names the redirect uri). Its data uri carries the query parameters "access_token" and,
// optionally, "display_name" and "external_id" (what SnapLogin.fetchUserData reports). With a
// token it is stored and the login state listeners get onLoginSucceeded, otherwise
// onLoginFailed; then this closes.
package com.snapchat.kit.sdk

import android.app.Activity
import android.os.Bundle

class SnapKitActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val uri = intent.data
        val token = uri?.getQueryParameter(AuthTokenManager.KEY_ACCESS_TOKEN)
        val controller = SnapLogin.getLoginStateController(this)
        if (uri != null && token != null) {
            AuthTokenManager.prefs(this).edit()
                    .putString(AuthTokenManager.KEY_ACCESS_TOKEN, token)
                    .putString(AuthTokenManager.KEY_DISPLAY_NAME, uri.getQueryParameter(AuthTokenManager.KEY_DISPLAY_NAME))
                    .putString(AuthTokenManager.KEY_EXTERNAL_ID, uri.getQueryParameter(AuthTokenManager.KEY_EXTERNAL_ID))
                    .apply()
            controller.notifyLoginSucceeded()
        } else {
            controller.notifyLoginFailed()
        }
        finish()
    }
}
