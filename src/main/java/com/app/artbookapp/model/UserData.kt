/*
 * Gson model of one user, also Parcelable through @Parcelize so it can be passed in intent extras.
 * Every field is nullable, and since all of them have defaults Gson leaves a field at its default
 * when the key is missing. EditProfileActivity serializes it whole into PREF_USERDATA and parses
 * it back, and ArtDetailActivity reads name and profile_pic from an entry's owner. The follower,
 * following and connections lists hold FriendData links, and blockedUsers holds the slimmer
 * BlockedUserData.
 */
package com.app.artbookapp.model

import android.graphics.Bitmap
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserData(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("phone")
    var phone: String? = null,
    @SerializedName("address")
    var address: String? = null,
    @SerializedName("dob")
    var dob: String? = null,
    @SerializedName("country")
    var country: String? = null,
    @SerializedName("profile_pic")
    var profile_pic: String? = null,
    @SerializedName("cover_img")
    var cover_img: String? = null,
    @SerializedName("user_type")
    var user_type: String? = null,
    @SerializedName("latitude")
    var latitude: String? = null,
    @SerializedName("longitude")
    var longitude: String? = null,
    @SerializedName("gender")
    var gender: String? = null,
    @SerializedName("status")
    var status: String? = null,
    @SerializedName("role")
    var role: Int? = null,
    @SerializedName("about")
    var about: String? = null,
    @SerializedName("created_at")
    var created_at: String? = null,
    @SerializedName("updated_at")
    var updated_at: String? = null,
    @SerializedName("follower")
    var follower: ArrayList<FriendData>? = null,
    @SerializedName("following")
    var following: ArrayList<FriendData>? = null,
    @SerializedName("connections")
    var connections: ArrayList<FriendData>? = null,
    @SerializedName("blocked_users")
    var blockedUsers: ArrayList<BlockedUserData>? = null
) : Parcelable {

    // The decoded picture for a map marker; kept out of JSON (transient) and out of the Parcel.
    @IgnoredOnParcel
    @Transient
    var bitmap: Bitmap? = null
}
