// Stand-in for Google Play services maps: a point on the earth, in degrees.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
