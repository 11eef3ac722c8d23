// Stand-in for Google Play services maps: where the camera looks and how far it is zoomed.
package com.google.android.gms.maps.model

data class CameraPosition(val target: LatLng, val zoom: Float)
