package com.app.artbookapp.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * One follow connection: following_user is the followed account, follower_user the one who follows.
 */
@Parcelize
data class FriendData(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("receiver_id")
    var receiver_id: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("following_user")
    var following_user: UserData? = null,
    @SerializedName("follower_user")
    var follower_user: UserData? = null
) : Parcelable
