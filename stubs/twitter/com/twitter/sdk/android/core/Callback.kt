// Stand-in for the Twitter Kit: receives the outcome of a sign-in.
package com.twitter.sdk.android.core

abstract class Callback<T> {
    abstract fun success(result: Result<T>)
    abstract fun failure(exception: TwitterException)
}
