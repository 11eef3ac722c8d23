// Stand-in for Google Play services tasks: called with the result of a Task that succeeded.
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}
