/*
 * Gson reply to account calls; EditProfileActivity reads message and data, and leaves token
 * unused.
 */
package com.app.artbookapp.model

import com.google.gson.annotations.SerializedName

data class AuthData(
    @SerializedName("status_code")
    var status_code: Int = 0,
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("data")
    var data: UserData = UserData(),
    @SerializedName("token")
    var token: String = ""
)
