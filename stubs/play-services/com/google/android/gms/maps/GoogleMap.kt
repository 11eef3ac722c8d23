// Stand-in for Google Play services maps: keeps the markers and the camera position that the app
// sets. The host's part (a test) taps a marker through clickMarker.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap {

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    fun interface OnInfoWindowClickListener {
        fun onInfoWindowClick(marker: Marker)
    }

    val markers = mutableListOf<Marker>()
    var cameraPosition: CameraPosition? = null
        private set
    private var nextMarkerId = 0
    private var onMarkerClickListener: OnMarkerClickListener? = null
    private var onInfoWindowClickListener: OnInfoWindowClickListener? = null

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker("m" + nextMarkerId++, options.position!!, options.icon)
        markers.add(marker)
        return marker
    }

    fun clear() {
        markers.clear()
    }

    fun animateCamera(update: CameraUpdate) {
        cameraPosition = update.position
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        onMarkerClickListener = listener
    }

    fun setOnInfoWindowClickListener(listener: OnInfoWindowClickListener?) {
        onInfoWindowClickListener = listener
    }

    /** The host's tap on a marker; returns whether the listener consumed it. */
    fun clickMarker(marker: Marker): Boolean = onMarkerClickListener?.onMarkerClick(marker) ?: false

    /** The host's tap on a marker's info window. */
    fun clickInfoWindow(marker: Marker) {
        onInfoWindowClickListener?.onInfoWindowClick(marker)
    }
}
