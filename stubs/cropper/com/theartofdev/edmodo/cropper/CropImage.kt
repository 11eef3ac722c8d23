// Replacement for the Android Image Cropper library: starts CropImageActivity, which lets the user
// pick an image and returns it as a JPEG file, and reads that Activity's result.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

object CropImage {

    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204
    internal const val EXTRA_URI = "CROP_IMAGE_EXTRA_URI"
    internal const val EXTRA_ERROR = "CROP_IMAGE_EXTRA_ERROR"

    fun activity() = ActivityBuilder()

    /** With no result Intent (the user cancelled), uri is Uri.EMPTY and error null. */
    fun getActivityResult(data: Intent?) = ActivityResult(
        data?.getParcelableExtra<Uri>(EXTRA_URI) ?: Uri.EMPTY,
        data?.getSerializableExtra(EXTRA_ERROR) as Exception?
    )

    class ActivityBuilder internal constructor() {

        /** No cropping frame is shown, so the guidelines change nothing. */
        fun setGuidelines(guidelines: CropImageView.Guidelines) = this

        fun start(activity: Activity) {
            activity.startActivityForResult(Intent(activity, CropImageActivity::class.java), CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    class ActivityResult internal constructor(val uri: Uri, val error: Exception?)
}
