// Stand-in for Firebase Authentication: wraps a Twitter token and secret as a credential.
package com.google.firebase.auth

object TwitterAuthProvider {
    const val PROVIDER_ID = "twitter.com"

    @JvmStatic
    fun getCredential(token: String, secret: String) = AuthCredential(PROVIDER_ID, PROVIDER_ID, token, secret)
}
