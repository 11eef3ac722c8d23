/*
 * Parcelable summary of a blocked account, made with @Parcelize so it can go into intent extras.
 * It holds a subset of UserData's fields, plus user_role as a nullable Int, and each field stays
 * null when its key is missing.
 */
package com.app.artbookapp.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BlockedUserData(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("phone")
    var phone: String? = null,
    @SerializedName("about")
    var about: String? = null,
    @SerializedName("profile_pic")
    var profile_pic: String? = null,
    @SerializedName("cover_img")
    var cover_img: String? = null,
    @SerializedName("user_role")
    var user_role: Int? = null
) : Parcelable
