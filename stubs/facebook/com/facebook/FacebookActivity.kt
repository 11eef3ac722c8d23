// Stand-in for the Facebook SDK: the screen LoginManager.logInWithReadPermissions starts for a
// result. It shows nothing; the host (a test, or whoever plays the provider's sign-in page)
// finishes it with the result described in CallbackManager.
package com.facebook

import android.app.Activity

class FacebookActivity : Activity()
