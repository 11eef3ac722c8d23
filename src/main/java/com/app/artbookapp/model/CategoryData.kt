/*
 * Category parsed by Gson and Parcelable; toString yields "null" when name is missing, since "" +
 * null gives "null".
 */
package com.app.artbookapp.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CategoryData(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("name")
    var name: String? = null
) : Parcelable {

    // The category spinner's ArrayAdapter shows toString().
    override fun toString(): String = "" + name
}
