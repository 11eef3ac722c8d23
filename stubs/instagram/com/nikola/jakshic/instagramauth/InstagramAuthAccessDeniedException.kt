// Stand-in for the Instagram auth library: the sign-in page did not grant access.
package com.nikola.jakshic.instagramauth

class InstagramAuthAccessDeniedException(message: String?) : InstagramAuthException(message)
