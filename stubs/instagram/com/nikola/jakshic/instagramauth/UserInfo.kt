// Stand-in for the Instagram auth library: the signed-in user, as the sign-in result named it.
package com.nikola.jakshic.instagramauth

class UserInfo(val id: String)
