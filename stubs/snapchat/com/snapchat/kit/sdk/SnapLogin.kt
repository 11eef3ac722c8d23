// Stand-in for Snap Kit login: AuthTokenManager.startTokenGrant asks the host for a grant, which
// comes back as a redirect to SnapKitActivity (its comment lists what the redirect carries).
// fetchUserData answers from what that redirect gave.
package com.snapchat.kit.sdk

import android.content.Context
import com.snapchat.kit.sdk.core.controller.LoginStateController
import com.snapchat.kit.sdk.login.models.MeData
import com.snapchat.kit.sdk.login.models.UserData
import com.snapchat.kit.sdk.login.models.UserDataResponse
import com.snapchat.kit.sdk.login.networking.FetchUserDataCallback

object SnapLogin {

    private val loginStateController = LoginStateController()

    @JvmStatic
    fun isUserLoggedIn(context: Context) = getAuthTokenManager(context).accessToken != null

    @JvmStatic
    fun getAuthTokenManager(context: Context) = AuthTokenManager(context.applicationContext)

    @JvmStatic
    fun getLoginStateController(@Suppress("UNUSED_PARAMETER") context: Context) = loginStateController

    /**
     * The query is not read: the answer always holds me.displayName and me.externalId. Without a
     * token the callback gets onFailure(false, 401).
     */
    @JvmStatic
    fun fetchUserData(context: Context, query: String, variables: Map<String, Any>?, callback: FetchUserDataCallback) {
        if (!isUserLoggedIn(context)) {
            callback.onFailure(false, 401)
            return
        }
        val prefs = AuthTokenManager.prefs(context)
        val me = MeData(prefs.getString(AuthTokenManager.KEY_DISPLAY_NAME, null), prefs.getString(AuthTokenManager.KEY_EXTERNAL_ID, null))
        callback.onSuccess(UserDataResponse(UserData(me)))
    }
}
