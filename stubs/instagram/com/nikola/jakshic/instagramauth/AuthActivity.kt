// Stand-in for the Instagram auth library: the screen AuthManager.login starts for a result. It
// shows nothing; the host that plays the sign-in page finishes it with the result described in
// AuthManager.
package com.nikola.jakshic.instagramauth

import android.app.Activity

class AuthActivity : Activity()
