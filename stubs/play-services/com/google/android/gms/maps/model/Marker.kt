// Stand-in for Google Play services maps: a marker placed on a GoogleMap.
package com.google.android.gms.maps.model

class Marker internal constructor(val id: String, val position: LatLng, val icon: BitmapDescriptor?) {
    var tag: Any? = null
}
