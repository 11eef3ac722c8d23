// Stand-in for Firebase Authentication: a provider's token, as TwitterAuthProvider builds it.
package com.google.firebase.auth

class AuthCredential internal constructor(val provider: String, val signInMethod: String, internal val token: String, internal val secret: String)
