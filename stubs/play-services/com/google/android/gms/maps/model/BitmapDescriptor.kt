// Stand-in for Google Play services maps: a marker icon, given as a bitmap or a drawable resource.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

class BitmapDescriptor internal constructor(val bitmap: Bitmap?, val resourceId: Int)
