// Stand-in for the Twitter Kit: keeps the configuration; TwitterLoginButton sends its consumer
// key to the sign-in page.
package com.twitter.sdk.android.core

object Twitter {
    internal var config: TwitterConfig? = null

    @JvmStatic
    fun initialize(config: TwitterConfig) {
        this.config = config
    }
}
