package com.app.artbookapp.model

import com.google.gson.annotations.SerializedName

/**
 * The payload of a notification, NotificationFirData.data.
 */
data class NotificationMsgData(
    @SerializedName("msg")
    var msg: String? = null
)
