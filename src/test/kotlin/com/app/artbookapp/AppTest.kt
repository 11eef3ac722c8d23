package com.app.artbookapp

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.app.artbookapp.activities.LoginActivity
import com.app.artbookapp.activities.MainActivity
import com.app.artbookapp.stubserver.StubServer
import com.app.mia.webservices.APIHandler
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import java.lang.reflect.Proxy

/** What the tests share: the server stub, the main looper, and the app's own login. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun startServer() {
        // Retrofit hands its callbacks to the main thread only on Android's VM, as on a device.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform")
        System.setProperty("java.vm.name", vm)
        // Any free port, so that runs side by side do not meet; the app reads its setting.
        StubServer.start(0)
        System.setProperty("artbook.server_url", "http://127.0.0.1:${StubServer.port}/")
        StubServer.reset()
    }

    /** Lets the app's calls still under way come back in this test, not in the next one. */
    @After
    fun settle() {
        val handler = Proxy.getInvocationHandler(APIHandler.apiService)
        val retrofit = handler.javaClass.declaredFields.first { it.type == Retrofit::class.java }
            .apply { isAccessible = true }.get(handler) as Retrofit
        val dispatcher = (retrofit.callFactory() as OkHttpClient).dispatcher()
        waitUntil { dispatcher.runningCallsCount() == 0 }
        replaced.forEach { StubServer.server!!.removeContext(it) }
        replaced.clear()
    }

    private val replaced = mutableListOf<HttpContext>()

    /** Until the test ends or [path] is given another answer, the server answers [path] with [code] and [body]. */
    fun serverAnswers(path: String, code: Int, body: String) {
        replaced.filter { it.path == "/$path" }.forEach { StubServer.server!!.removeContext(it); replaced.remove(it) }
        replaced += StubServer.server!!.createContext("/$path") { ex ->
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    /** Runs the main looper until [done] holds: the app's calls come back from other threads. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Opens the activity that [from] started last, checking it is of [type]. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return launch(type, intent)
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The id of the user that [token] belongs to on the server. */
    fun userId(token: String) = StubServer.tokens.getValue(token)

    /** A call made by hand to the server stub, for what other users do; returns the JSON answer. */
    fun api(path: String, token: String? = null, vararg form: Pair<String, String>): JsonObject {
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url("http://127.0.0.1:${StubServer.port}/$path")
            .apply { if (form.isNotEmpty()) post(body) }
            .apply { if (token != null) header("Authorization", "Bearer $token") }.build()
        OkHttpClient().newCall(request).execute().use { return JsonParser.parseString(it.body()!!.string()).asJsonObject }
    }

    /** Signs a user up on the server; returns the user's token. */
    fun signUp(name: String, email: String, role: Int = 2, password: String = "secret123", lat: String = "", lng: String = ""): String =
        api("sign-up", null, "name" to name, "email" to email, "password" to password, "role_id" to role.toString(),
            "latitude" to lat, "longitude" to lng).get("token").asString

    /** [from] asks to follow [to]; [to] accepts unless [accept] is false. */
    fun follow(from: String, to: String, accept: Boolean = true) {
        val id = api("send", from, "receiver_id" to userId(to), "flag" to "follow").getAsJsonObject("data").get("id").asString
        if (accept) api("respond", to, "request_id" to id, "status" to "accepted")
    }

    /** Logs in through the login screen and returns the home screen it opens. */
    fun logIn(email: String, password: String = "secret123"): MainActivity {
        val login = launch(LoginActivity::class.java)
        type(login, R.id.edt_signin_email, email)
        type(login, R.id.edt_signin_password, password)
        click(login, R.id.ll_signin)
        waitUntil { shadowOf(login).peekNextStartedActivity() != null }
        return next(login, MainActivity::class.java)
    }
}
