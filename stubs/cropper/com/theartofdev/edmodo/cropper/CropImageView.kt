// Replacement for the Android Image Cropper library: only the guideline setting that callers pass
// to CropImage.ActivityBuilder.
package com.theartofdev.edmodo.cropper

class CropImageView {

    enum class Guidelines { ON }
}
