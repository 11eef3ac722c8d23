// Stand-in for Snap Kit login: tells the registered listeners about grants (from
// com.snapchat.kit.sdk.SnapKitActivity) and revocations (from AuthTokenManager.revokeToken).
package com.snapchat.kit.sdk.core.controller

class LoginStateController internal constructor() {

    interface OnLoginStateChangedListener {
        fun onLoginSucceeded()
        fun onLoginFailed()
        fun onLogout()
    }

    private val listeners = LinkedHashSet<OnLoginStateChangedListener>()

    fun addOnLoginStateChangedListener(listener: OnLoginStateChangedListener) {
        listeners.add(listener)
    }

    fun removeOnLoginStateChangedListener(listener: OnLoginStateChangedListener) {
        listeners.remove(listener)
    }

    internal fun notifyLoginSucceeded() = listeners.toList().forEach { it.onLoginSucceeded() }

    internal fun notifyLoginFailed() = listeners.toList().forEach { it.onLoginFailed() }

    internal fun notifyLogout() = listeners.toList().forEach { it.onLogout() }
}
