// Stand-in for Google Play services: a client that connects to the host's services. Nothing needs
// to be reached here, so connect always succeeds, reporting onConnected from the main thread.
package com.google.android.gms.common.api

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.google.android.gms.common.ConnectionResult

class GoogleApiClient private constructor(private val callbacks: List<ConnectionCallbacks>) {

    interface ConnectionCallbacks {
        fun onConnected(bundle: Bundle?)
        fun onConnectionSuspended(i: Int)
    }

    interface OnConnectionFailedListener {
        fun onConnectionFailed(connectionResult: ConnectionResult)
    }

    class Builder(context: Context) {
        private val callbacks = mutableListOf<ConnectionCallbacks>()

        fun addConnectionCallbacks(listener: ConnectionCallbacks) = apply { callbacks.add(listener) }

        fun addOnConnectionFailedListener(listener: OnConnectionFailedListener) = this

        fun addApi(api: Api) = this

        fun build() = GoogleApiClient(callbacks)
    }

    private val handler = Handler(Looper.getMainLooper())

    var isConnected = false
        private set

    fun connect() {
        handler.post {
            isConnected = true
            callbacks.forEach { it.onConnected(null) }
        }
    }

    /** Also drops a connect that has not reported yet. */
    fun disconnect() {
        handler.removeCallbacksAndMessages(null)
        isConnected = false
    }
}
