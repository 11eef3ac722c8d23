// Stand-in for the Instagram auth library: a failed Instagram sign-in or request.
package com.nikola.jakshic.instagramauth

open class InstagramAuthException(message: String?) : Exception(message)
