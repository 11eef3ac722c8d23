// Stand-in for the Twitter Kit: the screen TwitterLoginButton starts for a result. It shows
// nothing; the host that plays the sign-in page finishes it with the result described in
// TwitterLoginButton.
package com.twitter.sdk.android.core.identity

import android.app.Activity

class OAuthActivity : Activity()
