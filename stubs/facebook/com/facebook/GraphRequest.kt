// Stand-in for the Facebook SDK: a "me" request answered from the AccessToken itself. The object
// holds "id" (the token's user id) and, of the requested "fields", those the sign-in result gave
// ("name", "email"); the callback runs on the main thread.
package com.facebook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class GraphRequest private constructor(private val accessToken: AccessToken, private val callback: GraphJSONObjectCallback) {

    private var parameters = Bundle()

    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: JSONObject?, response: GraphResponse?)
    }

    fun setParameters(parameters: Bundle) {
        this.parameters = parameters
    }

    fun executeAsync() {
        // "picture.type(large)" asks for the field "picture".
        val fields = parameters.getString("fields")?.split(",")?.map { it.substringBefore('.').trim() }
        val obj = JSONObject()
        for ((key, value) in mapOf("id" to accessToken.userId, "name" to accessToken.name, "email" to accessToken.email)) {
            if (value != null && (fields == null || key in fields)) obj.put(key, value)
        }
        Handler(Looper.getMainLooper()).post { callback.onCompleted(obj, GraphResponse(obj)) }
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken, callback: GraphJSONObjectCallback) = GraphRequest(accessToken, callback)
    }
}
