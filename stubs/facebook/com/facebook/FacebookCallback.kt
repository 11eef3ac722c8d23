// Stand-in for the Facebook SDK: receives the outcome of a login (see CallbackManager).
package com.facebook

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}
