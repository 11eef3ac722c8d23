// Stand-in for the Twitter Kit: an OAuth 1.0a token and its secret.
package com.twitter.sdk.android.core

class TwitterAuthToken(val token: String, val secret: String)
