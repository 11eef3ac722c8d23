/*
 * Stand-in for the app's REST server (the routes of com.app.mia.webservices.APIInterface), written
 * from the app's calls and models: the JDK's HttpServer on 127.0.0.1, all data in memory. Every
 * answer is JSON {status_code, message, data?, token?}; a refusal has an HTTP 4xx code and the same
 * shape. Uploaded pictures are kept and served at http://127.0.0.1:<port>/uploads/<name>.
 * Run alone with main (port from the first argument, default 8080), or in the same JVM with
 * StubServer.start() / stop() / reset().
 */
package com.app.artbookapp.stubserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class User(val id: String, val createdAt: String) {
    var name: String? = null
    var email: String? = null
    var password: String? = null
    var phone: String? = null
    var about: String? = null
    var profilePic: String? = null
    var coverImg: String? = null
    var latitude: String? = null
    var longitude: String? = null
    var role: Int? = null
    var provider: String? = null
    var providerToken: String? = null
    /** The push token the app sent with its last login or sign-up. */
    var deviceToken: String? = null
    var updatedAt = createdAt
    val blocked = mutableSetOf<String>()
}

/** A follow request of sender to receiver: "pendding" until the receiver accepts it. */
class Connection(val id: String, val senderId: String, val receiverId: String, var status: String)

class Art(val id: String, val userId: String, val createdAt: String) {
    var title = ""
    var image = ""
    var category = ""
    var size = ""
    var artGallery = ""
    var material = ""
    var subject = ""
    var about = ""
    var updatedAt = createdAt
}

/** A notification for userId about otherId. */
class Notification(val id: String, val userId: String, val otherId: String, val msg: String, val createdAt: String)

class Refused(val code: Int, message: String) : Exception(message)

object StubServer {

    const val PENDING = "pendding"
    const val ACCEPTED = "accepted"

    /** Reference data: art categories (id to name) and painting sizes (id to size). */
    val categories = listOf("1" to "Painting", "2" to "Drawing", "3" to "Sculpture", "4" to "Photography", "5" to "Digital art")
    val sizes = listOf("1" to "30 x 40 cm", "2" to "50 x 70 cm", "3" to "70 x 100 cm", "4" to "100 x 150 cm")

    /** The port listened on (the real one when started with port 0). */
    var port = 8080
        private set

    var server: HttpServer? = null
        private set
    private var executor: ExecutorService? = null
    private val gson = Gson()
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    private var nextId = 1
    val users = LinkedHashMap<String, User>()
    val tokens = LinkedHashMap<String, String>() // in the order issued: the last is the newest
    val connections = mutableListOf<Connection>()
    val arts = mutableListOf<Art>()
    val notifications = mutableListOf<Notification>()
    /** art_id to the id of the user who reported it. */
    val reports = mutableListOf<Pair<String, String>>()
    val uploads = HashMap<String, ByteArray>()

    @Synchronized
    fun start(port: Int = 8080) {
        if (server != null) return
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/") { handle(it) }
        executor = Executors.newCachedThreadPool()
        s.executor = executor
        s.start()
        this.port = s.address.port
        server = s
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdown()
        server = null
    }

    @Synchronized
    fun reset() {
        nextId = 1
        users.clear()
        tokens.clear()
        connections.clear()
        arts.clear()
        notifications.clear()
        reports.clear()
        uploads.clear()
    }

    private fun handle(ex: HttpExchange) {
        var code = 200
        val out: Any = try {
            synchronized(this) { route(ex) }
        } catch (e: Refused) {
            code = e.code
            answer(e.code, e.message)
        } catch (e: Exception) {
            code = 500
            answer(500, e.toString())
        }
        val bytes = if (out is ByteArray) out else gson.toJson(out).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type",
            if (out is ByteArray) URLConnection.guessContentTypeFromName(ex.requestURI.path) ?: "application/octet-stream"
            else "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(ex: HttpExchange): Any {
        val path = ex.requestURI.path.trim('/')
        val key = ex.requestMethod + " " + path.substringBefore('/')
        if (key == "GET uploads") return uploads[path.substringAfter('/')] ?: throw Refused(404, "File not found")

        // Query parameters and body fields (form or multipart) in one map; files apart.
        val f = HashMap(parseForm(ex.requestURI.rawQuery))
        val files = HashMap<String, Pair<String, ByteArray>>()
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        if (type.startsWith("multipart/form-data")) parseMultipart(body, type, f, files)
        else f.putAll(parseForm(String(body, Charsets.UTF_8)))

        when (key) {
            "POST sign-up" -> return signUp(f)
            "POST login" -> {
                val u = users.values.find { it.email.equals(f["email"], true) && it.password != null && it.password == f["password"] }
                    ?: throw Refused(401, "Invalid email or password")
                u.deviceToken = f["device_token"]
                return loggedIn(u, "Login successful")
            }
            "POST forget-password" -> {
                val u = users.values.find { it.email.equals(f["email"], true) }
                    ?: throw Refused(404, "No user has that email address")
                return answer(200, "Password reset instructions have been sent to " + u.email)
            }
            "POST social-media-register" -> return social(f)
        }

        // "Bearer", a space, then the token (RFC 6750); the scheme's case does not matter.
        val token = ex.requestHeaders.getFirst("Authorization")?.let { Regex("(?i)Bearer +(\\S+)").matchEntire(it.trim()) }?.groupValues?.get(1)
        val me = users[token?.let { tokens[it] }] ?: throw Refused(401, "Unauthenticated")

        return when (key) {
            "POST change-password" -> {
                if (me.password != f["old_password"]) throw Refused(400, "Old password is incorrect")
                me.password = f["password"]
                answer(200, "Password changed successfully", "data" to userJson(me), "token" to token)
            }
            "POST update-profile" -> {
                f["name"]?.let { me.name = it }
                f["phone"]?.let { me.phone = it }
                f["about"]?.let { me.about = it }
                f["role_id"]?.let { me.role = it.toIntOrNull() }
                save(files["profile_pic"])?.let { me.profilePic = it }
                save(files["cover_img"])?.let { me.coverImg = it }
                me.updatedAt = now()
                answer(200, "Profile updated successfully", "data" to userJson(me), "token" to token)
            }
            "GET profile" -> {
                val other = f["other_user_id"]
                if (other == null) answer(200, "Profile", "data" to userJson(me), "token" to token)
                else {
                    val u = users[other] ?: throw Refused(404, "User not found")
                    answer(200, "Profile", "data" to userJson(u) + ("connections" to connectionsOf(me, u)), "token" to token)
                }
            }
            "GET users" -> answer(200, "Users", "data" to usersFor(me, f["latitude"]?.toDoubleOrNull(), f["longitude"]?.toDoubleOrNull())
                .map { userJson(it) + ("connections" to connectionsOf(me, it)) })
            "GET categories" -> answer(200, "Categories", "data" to categories.map { mapOf("id" to it.first, "name" to it.second) })
            "GET painting-sizes" -> answer(200, "Painting sizes", "data" to sizes.map { mapOf("id" to it.first, "size" to it.second) })
            "GET arts" -> answer(200, "Arts", "data" to arts.filter { it.userId == me.id }.reversed().map { artJson(it) })
            "GET following-art" -> {
                val followed = connections.filter { it.senderId == me.id && it.status == ACCEPTED }.map { it.receiverId }
                answer(200, "Arts", "data" to arts.filter { it.userId in followed }.reversed().map { artJson(it) })
            }
            "POST add-art" -> {
                val a = Art(newId(), me.id, now())
                fill(a, f, files)
                arts.add(a)
                answer(200, "Art added successfully", "data" to artJson(a))
            }
            "POST edit-art" -> {
                val a = arts.find { it.id == f["id"] && it.userId == me.id } ?: throw Refused(404, "Art not found")
                fill(a, f, files)
                a.updatedAt = now()
                answer(200, "Art updated successfully", "data" to artJson(a))
            }
            "DELETE art" -> {
                val a = arts.find { it.id == path.substringAfter('/') && it.userId == me.id } ?: throw Refused(404, "Art not found")
                arts.remove(a)
                answer(200, "Art deleted successfully")
            }
            "POST report-admin" -> {
                val a = arts.find { it.id == f["art_id"] } ?: throw Refused(404, "Art not found")
                reports.add(a.id to me.id)
                answer(200, "Art reported to admin", "token" to token)
            }
            "POST block" -> {
                val u = users[f["block_user_id"]] ?: throw Refused(404, "User not found")
                me.blocked.add(u.id)
                answer(200, "User blocked successfully")
            }
            "GET unblock" -> {
                if (!me.blocked.remove(path.substringAfter('/'))) throw Refused(404, "User is not blocked")
                answer(200, "User unblocked successfully")
            }
            "GET block-users" -> answer(200, "Blocked users", "data" to listOf(userJson(me) +
                    ("blocked_users" to me.blocked.mapNotNull { users[it] }.map { blockedJson(it) })))
            "POST send" -> send(me, f)
            "POST respond" -> {
                val c = connections.find { it.id == f["request_id"] && (it.senderId == me.id || it.receiverId == me.id) }
                    ?: throw Refused(404, "Request not found")
                when (f["status"]) {
                    ACCEPTED -> {
                        c.status = ACCEPTED
                        notify(c.senderId, me, "accepted your follow request")
                        answer(200, "Request accepted", "data" to friendJson(c, true))
                    }
                    "cancel" -> {
                        connections.remove(c)
                        answer(200, "Request cancelled")
                    }
                    else -> throw Refused(400, "Invalid status")
                }
            }
            "POST pendding" -> answer(200, "Requests", "data" to connections
                .filter { it.status == PENDING && (if (f["flag"] == "sent") it.senderId else it.receiverId) == me.id }
                .map { friendJson(it, true) })
            "GET notifications" -> answer(200, "Notifications", "data" to notifications.filter { it.userId == me.id }.reversed().map {
                mapOf("id" to it.id, "data" to mapOf("msg" to it.msg), "user_info" to users[it.otherId]?.let { u -> userJson(u, false) },
                    "created_at" to it.createdAt)
            })
            "GET delete" -> {
                val id = f["notification_id"]
                if (id == null) {
                    notifications.removeAll { it.userId == me.id }
                    answer(200, "All notifications deleted")
                } else {
                    if (!notifications.removeAll { it.id == id && it.userId == me.id }) throw Refused(404, "Notification not found")
                    answer(200, "Notification deleted")
                }
            }
            else -> throw Refused(404, "Not found")
        }
    }

    private fun signUp(f: Map<String, String>): Any {
        if (users.values.any { it.email.equals(f["email"], true) }) throw Refused(400, "The email has already been taken")
        val u = newUser()
        u.name = f["name"]
        u.email = f["email"]
        u.password = f["password"]
        u.role = f["role_id"]?.toIntOrNull()
        u.latitude = f["latitude"]
        u.longitude = f["longitude"]
        u.deviceToken = f["device_token"]
        return loggedIn(u, "Signup successful")
    }

    /** Finds or creates the user of provider and access_token; a new one has no role until update-profile. */
    private fun social(f: Map<String, String>): Any {
        val provider = f["provider"] ?: throw Refused(400, "The provider field is required")
        val u = users.values.find { it.provider == provider && it.providerToken == f["access_token"] } ?: newUser().also {
            it.provider = provider
            it.providerToken = f["access_token"]
        }
        return loggedIn(u, "Login successful")
    }

    private fun send(me: User, f: Map<String, String>): Any = when (f["flag"]) {
        "follow" -> {
            val u = users[f["receiver_id"]] ?: throw Refused(404, "User not found")
            val c = connections.find { it.senderId == me.id && it.receiverId == u.id }
                ?: Connection(newId(), me.id, u.id, PENDING).also {
                    connections.add(it)
                    notify(u.id, me, "sent you a follow request")
                }
            answer(200, "Request sent successfully", "data" to friendJson(c, true))
        }
        "unfollow" -> {
            // receiver_id: the caller stops following them; sender_id: they stop following the caller.
            val c = connections.find { (it.senderId == me.id && it.receiverId == f["receiver_id"]) || (it.senderId == f["sender_id"] && it.receiverId == me.id) }
                ?: throw Refused(404, "Connection not found")
            connections.remove(c)
            answer(200, "Unfollowed successfully")
        }
        else -> throw Refused(400, "Invalid flag")
    }

    /** Other users, without those blocked either way; with a position, only located ones, nearest first. */
    private fun usersFor(me: User, lat: Double?, lng: Double?): List<User> {
        val list = users.values.filter { it.id != me.id && it.id !in me.blocked && me.id !in it.blocked }
        if (lat == null || lng == null) return list
        return list.filter { it.latitude?.toDoubleOrNull() != null && it.longitude?.toDoubleOrNull() != null }
            .sortedBy { Math.hypot(it.latitude!!.toDouble() - lat, (it.longitude!!.toDouble() - lng) * Math.cos(Math.toRadians(lat))) }
    }

    private fun fill(a: Art, f: Map<String, String>, files: Map<String, Pair<String, ByteArray>>) {
        a.title = f["title"] ?: a.title
        a.category = f["category"] ?: a.category
        a.size = f["size"] ?: a.size
        a.artGallery = f["art_gallery"] ?: a.artGallery
        a.material = f["material"] ?: a.material
        a.subject = f["subject"] ?: a.subject
        a.about = f["about"] ?: a.about
        a.image = save(files["image"]) ?: a.image
    }

    private fun loggedIn(u: User, message: String): Any {
        val token = UUID.randomUUID().toString()
        tokens[token] = u.id
        return answer(200, message, "data" to userJson(u), "token" to token)
    }

    private fun notify(userId: String, from: User, what: String) {
        notifications.add(Notification(newId(), userId, from.id, (from.name ?: "Someone") + " " + what, now()))
    }

    /** The caller's connections to u (UserData.connections), or null when there is none. */
    private fun connectionsOf(me: User, u: User) =
        connections.filter { it.senderId == me.id && it.receiverId == u.id }.map { friendJson(it, false) }.ifEmpty { null }

    /** UserData; follower and following hold the accepted connections, with their users when full. */
    private fun userJson(u: User, full: Boolean = true): Map<String, Any?> = linkedMapOf(
        "id" to u.id, "name" to u.name, "email" to u.email, "phone" to u.phone, "about" to u.about,
        "profile_pic" to u.profilePic, "cover_img" to u.coverImg, "latitude" to u.latitude, "longitude" to u.longitude,
        "role" to u.role, "created_at" to u.createdAt, "updated_at" to u.updatedAt,
        "follower" to connections.filter { it.receiverId == u.id && it.status == ACCEPTED }.map { friendJson(it, full) },
        "following" to connections.filter { it.senderId == u.id && it.status == ACCEPTED }.map { friendJson(it, full) })

    /** FriendData: following_user is the receiver (followed), follower_user the sender. */
    private fun friendJson(c: Connection, withUsers: Boolean): Map<String, Any?> {
        val m = linkedMapOf<String, Any?>("id" to c.id, "receiver_id" to c.receiverId, "status" to c.status)
        if (withUsers) {
            m["following_user"] = userJson(users.getValue(c.receiverId), false)
            m["follower_user"] = userJson(users.getValue(c.senderId), false)
        }
        return m
    }

    private fun blockedJson(u: User) = mapOf("id" to u.id, "name" to u.name, "email" to u.email, "phone" to u.phone,
        "about" to u.about, "profile_pic" to u.profilePic, "cover_img" to u.coverImg, "user_role" to u.role)

    private fun artJson(a: Art) = mapOf(
        "id" to a.id, "user_id" to a.userId, "title" to a.title, "image" to a.image, "category" to a.category,
        "size" to a.size, "art_gallery" to a.artGallery, "material" to a.material, "subject" to a.subject,
        "about" to a.about, "created_at" to a.createdAt, "updated_at" to a.updatedAt,
        "user_info" to users[a.userId]?.let { userJson(it, false) },
        "category_data" to categories.find { it.second == a.category }?.let { mapOf("id" to it.first, "name" to it.second) },
        "size_data" to sizes.find { it.second == a.size }?.let { mapOf("id" to it.first, "size" to it.second) })

    private fun answer(code: Int, message: String?, vararg extra: Pair<String, Any?>) =
        linkedMapOf<String, Any?>("status_code" to code, "message" to message, *extra)

    /** Keeps an uploaded file and gives its absolute URL on this server. */
    private fun save(file: Pair<String, ByteArray>?): String? {
        if (file == null) return null
        val name = newId() + "-" + file.first.replace(Regex("[^A-Za-z0-9._-]"), "_")
        uploads[name] = file.second
        return "http://127.0.0.1:$port/uploads/$name"
    }

    private fun newUser() = User(newId(), now()).also { users[it.id] = it }

    private fun newId() = (nextId++).toString()

    private fun now() = dateFormat.format(Date())

    private fun parseForm(s: String?): Map<String, String> =
        s.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    /** multipart/form-data: text parts go to fields, parts with a filename to files (name to filename and bytes). */
    private fun parseMultipart(body: ByteArray, type: String, fields: MutableMap<String, String>, files: MutableMap<String, Pair<String, ByteArray>>) {
        val boundary = "--" + type.substringAfter("boundary=").substringBefore(';').trim('"')
        // ISO-8859-1 maps each byte to one char, so file bytes survive the string split.
        for (part in String(body, Charsets.ISO_8859_1).split(boundary).drop(1)) {
            if (part.startsWith("--")) break
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val filename = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (filename == null) fields[name] = String(content, Charsets.UTF_8) else files[name] = filename to content
        }
    }
}

fun main(args: Array<String>) {
    StubServer.start(args.firstOrNull()?.toInt() ?: 8080)
    println("Stub server listening on http://127.0.0.1:${StubServer.port}/")
}
