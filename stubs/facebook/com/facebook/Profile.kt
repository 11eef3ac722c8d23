// Stand-in for the Facebook SDK: the person of the last successful login, cleared by
// LoginManager.logOut.
package com.facebook

class Profile(val id: String) {

    companion object {
        internal var current: Profile? = null

        @JvmStatic
        fun getCurrentProfile(): Profile? = current
    }
}
