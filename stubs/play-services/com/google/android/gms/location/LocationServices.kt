// Stand-in for Google Play services: entry point to the location API.
package com.google.android.gms.location

import android.content.Context
import com.google.android.gms.common.api.Api

object LocationServices {

    val API = Api("LocationServices.API")

    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}
