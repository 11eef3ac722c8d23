// Stand-in for Google Play services tasks: the producer's side of a Task, completed later. The
// Task's listeners run on the thread that completes it, so complete it on the main thread.
package com.google.android.gms.tasks

class TaskCompletionSource<T> {

    val task = Task<T>()

    fun setResult(result: T) = task.complete(result, null)

    fun setException(exception: Exception) = task.complete(null, exception)
}
