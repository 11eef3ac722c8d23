// Stand-in for Google Play services: the outcome of a failed GoogleApiClient connection. The
// stand-in client always connects, so none is made.
package com.google.android.gms.common

class ConnectionResult
