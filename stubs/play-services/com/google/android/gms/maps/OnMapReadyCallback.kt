// Stand-in for Google Play services maps: called with the GoogleMap once it is ready.
package com.google.android.gms.maps

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}
