// Stand-in for the Facebook SDK: the token the sign-in result carried (see CallbackManager),
// with the user id and the name / email the host gave along with it.
package com.facebook

class AccessToken(val token: String, val userId: String, internal val name: String?, internal val email: String?)
