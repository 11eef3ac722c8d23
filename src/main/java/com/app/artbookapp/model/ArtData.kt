/*
 * Describes one artwork record as parsed by Gson, with each property bound to its JSON key through
 * @SerializedName. It implements Parcelable so it can travel in intents and bundles.
 */
package com.app.artbookapp.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The nested user, category and size objects default to null when absent; the "size_data" key
 * fills paintingData.
 */
@Parcelize
data class ArtData(
    @SerializedName("user_id")
    var user_id: String,
    @SerializedName("title")
    var title: String,
    @SerializedName("image")
    var image: String,
    @SerializedName("category")
    var category: String,
    @SerializedName("size")
    var size: String,
    @SerializedName("art_gallery")
    var art_gallery: String,
    @SerializedName("material")
    var material: String,
    @SerializedName("subject")
    var subject: String,
    @SerializedName("about")
    var about: String,
    @SerializedName("updated_at")
    var updated_at: String,
    @SerializedName("created_at")
    var created_at: String,
    @SerializedName("id")
    var id: String,
    @SerializedName("user_info")
    var userdata: UserData? = null,
    @SerializedName("category_data")
    var categoryData: CategoryData? = null,
    @SerializedName("size_data")
    var paintingData: PaintingData? = null
) : Parcelable
