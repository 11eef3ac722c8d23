package com.app.artbookapp.utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager

/**
 * Reads the network provider's last known location (the app asks for coarse location only);
 * 0.0 when there is none.
 */
class GPSTracker(context: Context) {

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    // Callers construct this only after the location permission is granted.
    @SuppressLint("MissingPermission")
    private fun lastLocation(): Location? =
        locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

    fun getLatitude(): Double = lastLocation()?.latitude ?: 0.0

    fun getLongitude(): Double = lastLocation()?.longitude ?: 0.0
}
