// Stand-in for Google Play services: receives location updates from the fused location provider.
package com.google.android.gms.location

import android.location.Location

interface LocationListener {
    fun onLocationChanged(location: Location)
}
