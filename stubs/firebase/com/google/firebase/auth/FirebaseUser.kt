// Stand-in for Firebase Authentication: a signed-in user. The stand-in has no profile to read, so
// displayName is null, and linking a credential always succeeds.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser internal constructor() {

    val displayName: String? = null

    fun linkWithCredential(credential: AuthCredential): Task<AuthResult> = Tasks.forResult(AuthResult(this))
}
