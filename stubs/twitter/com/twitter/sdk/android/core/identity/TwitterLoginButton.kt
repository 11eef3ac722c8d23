// Stand-in for the Twitter Kit: a click starts OAuthActivity for a result (request code
// REQUEST_CODE, extra "consumer_key" from Twitter.initialize). The hosting Activity passes its
// results to onActivityResult.
//
// Result Intent extras, set by the host that plays the sign-in page: RESULT_OK with "token",
// "secret" and "user_name" (Strings) makes that the active session and calls the callback's
// success; any other result calls failure.
package com.twitter.sdk.android.core.identity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.Button
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession

class TwitterLoginButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.buttonStyle) :
        Button(context, attrs, defStyleAttr) {

    private var callback: Callback<TwitterSession>? = null

    init {
        setOnClickListener {
            val intent = Intent(context, OAuthActivity::class.java)
                    .putExtra("consumer_key", Twitter.config?.twitterAuthConfig?.consumerKey)
            (context as Activity).startActivityForResult(intent, REQUEST_CODE)
        }
    }

    fun setCallback(callback: Callback<TwitterSession>) {
        this.callback = callback
    }

    // The framework's View has a hidden method of this name (for Views that start Activities
    // themselves); this button's results come from the hosting Activity instead.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        val token = data?.getStringExtra("token")
        if (data != null && resultCode == Activity.RESULT_OK && token != null) {
            val session = TwitterSession(TwitterAuthToken(token, data.getStringExtra("secret") ?: ""), data.getStringExtra("user_name") ?: "")
            TwitterCore.getInstance().sessionManager.setActiveSession(session)
            callback?.success(Result(session))
        } else {
            callback?.failure(TwitterException("Authorization failed"))
        }
    }

    companion object {
        const val REQUEST_CODE = 0x7401
    }
}
