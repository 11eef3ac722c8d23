// Stand-in for Google Play services tasks: called once a Task completes.
package com.google.android.gms.tasks

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
