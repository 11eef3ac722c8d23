// Stand-in for the Twitter Kit: what Twitter.initialize is given.
package com.twitter.sdk.android.core

import android.content.Context

class TwitterConfig private constructor(val twitterAuthConfig: TwitterAuthConfig?) {

    // The context is part of the SDK's signature; the stand-in has no use for it.
    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        private var authConfig: TwitterAuthConfig? = null

        fun twitterAuthConfig(authConfig: TwitterAuthConfig) = apply { this.authConfig = authConfig }

        fun build() = TwitterConfig(authConfig)
    }
}
