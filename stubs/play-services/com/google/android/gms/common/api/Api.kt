// Stand-in for Google Play services: names an API that a GoogleApiClient is built with.
package com.google.android.gms.common.api

class Api(val name: String)
