package com.app.artbookapp.model

import com.google.gson.annotations.SerializedName

/**
 * One notification row; created_at is "yyyy-MM-dd HH:mm:ss".
 */
data class NotificationFirData(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("data")
    var data: NotificationMsgData? = null,
    @SerializedName("user_info")
    var userData: UserData? = null,
    @SerializedName("created_at")
    var created_at: String? = null
)
