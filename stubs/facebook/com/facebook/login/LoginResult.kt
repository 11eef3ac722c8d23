// Stand-in for the Facebook SDK: a successful login (see com.facebook.CallbackManager).
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken) {

    // Callers also use the Java-style getter; the JVM name keeps it apart from the property's.
    @JvmName("accessTokenOf")
    fun getAccessToken(): AccessToken = accessToken
}
