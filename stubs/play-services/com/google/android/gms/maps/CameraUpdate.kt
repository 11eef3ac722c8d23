// Stand-in for Google Play services maps: a camera move, here always to a given position.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.CameraPosition

class CameraUpdate internal constructor(val position: CameraPosition)
