// Stand-in for the Twitter Kit: the app's consumer key and secret.
package com.twitter.sdk.android.core

class TwitterAuthConfig(val consumerKey: String, val consumerSecret: String)
