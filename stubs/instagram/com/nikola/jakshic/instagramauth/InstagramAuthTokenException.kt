// Stand-in for the Instagram auth library: no valid token for a request.
package com.nikola.jakshic.instagramauth

class InstagramAuthTokenException(message: String?) : InstagramAuthException(message)
