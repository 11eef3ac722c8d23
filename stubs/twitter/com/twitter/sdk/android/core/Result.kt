// Stand-in for the Twitter Kit: a successful outcome and its data.
package com.twitter.sdk.android.core

class Result<T>(val data: T)
