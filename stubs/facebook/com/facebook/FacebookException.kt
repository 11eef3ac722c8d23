// Stand-in for the Facebook SDK: a failed login, carrying the host's "error" text.
package com.facebook

class FacebookException(message: String?) : RuntimeException(message)
