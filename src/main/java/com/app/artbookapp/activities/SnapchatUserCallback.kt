/*
 * Receives the result of a Snapchat user-data fetch and only logs it: on success the returned
 * user's display name and external id, on failure the status code.
 */
package com.app.artbookapp.activities

import android.util.Log
import com.snapchat.kit.sdk.login.models.UserDataResponse
import com.snapchat.kit.sdk.login.networking.FetchUserDataCallback

class SnapchatUserCallback : FetchUserDataCallback {

    override fun onSuccess(userDataResponse: UserDataResponse?) {
        // A null response, null data or null user object ends the callback without logging
        // anything.
        if (userDataResponse != null && userDataResponse.data != null) {
            val me = userDataResponse.data!!.me
            if (me != null) {
                Log.e("snapchat meData", me.displayName + " " + me.externalId)
            }
        }
    }

    override fun onFailure(isNetworkError: Boolean, statusCode: Int) {
        Log.e("snap onFailure", "" + statusCode)
    }
}
