// Stand-in for Snap Kit login: receives the answer of SnapLogin.fetchUserData.
package com.snapchat.kit.sdk.login.networking

import com.snapchat.kit.sdk.login.models.UserDataResponse

interface FetchUserDataCallback {
    fun onSuccess(userDataResponse: UserDataResponse?)
    fun onFailure(isNetworkError: Boolean, statusCode: Int)
}
