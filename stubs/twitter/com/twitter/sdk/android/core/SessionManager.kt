// Stand-in for the Twitter Kit: the signed-in session, kept in memory. TwitterLoginButton sets it
// when the sign-in page returns a token.
package com.twitter.sdk.android.core

import java.util.concurrent.atomic.AtomicReference

class SessionManager internal constructor() {

    private val active = AtomicReference<TwitterSession>()

    // Null while nobody is signed in. The type is left as Java's (no nullability), as in the
    // Java SDK, because callers both test it for null and dereference it directly.
    val activeSession get() = active.get()

    internal fun setActiveSession(session: TwitterSession) = active.set(session)

    fun clearActiveSession() = active.set(null)
}
