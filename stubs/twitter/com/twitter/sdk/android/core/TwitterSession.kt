// Stand-in for the Twitter Kit: a signed-in user, built from the sign-in page's result (see
// identity.TwitterLoginButton).
package com.twitter.sdk.android.core

class TwitterSession(val authToken: TwitterAuthToken, val userName: String)
