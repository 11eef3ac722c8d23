// Stand-in for Google Play services tasks: a Task that completes once, with a result or an
// exception, and runs its listeners when it does (at once if it already has).
package com.google.android.gms.tasks

import android.app.Activity

class Task<T> {

    var isComplete = false
        private set
    var result: T? = null
        private set
    var exception: Exception? = null
        private set
    val isSuccessful: Boolean
        get() = isComplete && exception == null

    private val listeners = mutableListOf<() -> Unit>()

    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> =
        whenComplete { listener.onComplete(this) }

    /** The listener is not tied to the activity's lifecycle: it runs even after the activity stops. */
    fun addOnCompleteListener(activity: Activity, listener: OnCompleteListener<T>): Task<T> =
        addOnCompleteListener(listener)

    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> =
        whenComplete { if (isSuccessful) listener.onSuccess(result as T) }

    internal fun complete(result: T?, exception: Exception?) {
        this.result = result
        this.exception = exception
        isComplete = true
        listeners.forEach { it() }
        listeners.clear()
    }

    private fun whenComplete(action: () -> Unit): Task<T> {
        if (isComplete) action() else listeners.add(action)
        return this
    }
}
