/*
 * Painting size parsed by Gson and Parcelable; toString yields "null" when size is missing, since
 * "" + null gives "null".
 */
package com.app.artbookapp.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class PaintingData(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("size")
    var size: String? = null
) : Parcelable {

    // The size spinner's ArrayAdapter shows toString().
    override fun toString(): String = "" + size
}
