// Stand-in for Firebase Authentication: the outcome of a sign-in or link.
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser)
