// Stand-in for the Instagram auth library: a request that could not reach the network.
package com.nikola.jakshic.instagramauth

class InstagramAuthNetworkOperationException(message: String?) : InstagramAuthException(message)
