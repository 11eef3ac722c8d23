// Stand-in for Google Play services tasks: Tasks that are already complete.
package com.google.android.gms.tasks

object Tasks {

    fun <T> forResult(result: T): Task<T> = TaskCompletionSource<T>().apply { setResult(result) }.task

    fun <T> forException(exception: Exception): Task<T> = TaskCompletionSource<T>().apply { setException(exception) }.task
}
