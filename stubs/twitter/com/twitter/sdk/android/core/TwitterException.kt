// Stand-in for the Twitter Kit: a failed sign-in.
package com.twitter.sdk.android.core

class TwitterException(message: String) : RuntimeException(message)
