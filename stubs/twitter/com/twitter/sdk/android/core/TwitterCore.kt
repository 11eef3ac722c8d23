// Stand-in for the Twitter Kit: holds the session manager.
package com.twitter.sdk.android.core

class TwitterCore private constructor() {

    val sessionManager = SessionManager()

    companion object {
        private val instance = TwitterCore()

        @JvmStatic
        fun getInstance() = instance
    }
}
