// Stand-in for Snap Kit login: the token SnapKitActivity stored, kept in SharedPreferences.
// startTokenGrant starts an Intent with action ACTION_TOKEN_GRANT for the host that plays the
// sign-in page; it answers with the redirect described in SnapKitActivity.
package com.snapchat.kit.sdk

import android.content.Context
import android.content.Intent

class AuthTokenManager internal constructor(private val context: Context) {

    val accessToken: String? get() = prefs(context).getString(KEY_ACCESS_TOKEN, null)

    fun startTokenGrant() {
        context.startActivity(Intent(ACTION_TOKEN_GRANT).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    fun revokeToken() {
        prefs(context).edit().clear().apply()
        SnapLogin.getLoginStateController(context).notifyLogout()
    }

    companion object {
        const val ACTION_TOKEN_GRANT = "com.snapchat.kit.sdk.TOKEN_GRANT"
        internal const val KEY_ACCESS_TOKEN = "access_token"
        internal const val KEY_DISPLAY_NAME = "display_name"
        internal const val KEY_EXTERNAL_ID = "external_id"

        internal fun prefs(context: Context) = context.getSharedPreferences("snap_login", Context.MODE_PRIVATE)
    }
}
