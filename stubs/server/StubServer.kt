// Stand-in for the app's REST server (api/SoltefenService.kt), which these machines lack: the
// endpoints the app calls at <base>/<lang>/..., working on its own state, held in memory and seeded
// from stubs/server/seed.json; and a plain stand-in for the web sign-in page at <base>/users/sign_in.
// An SMS gateway is not rebuilt: a verification code is "sent" by printing it (and kept in sentCodes).
// Start it on its own (the port is the argument, 8088 by default, which the app's `api` names):
//   mvn -B test-compile exec:java -Dexec.args=8088
package server

import com.google.gson.Gson
import com.soltefen.barry.model.ApiError
import com.soltefen.barry.model.Avatar
import com.soltefen.barry.model.Baby
import com.soltefen.barry.model.Comment
import com.soltefen.barry.model.Config
import com.soltefen.barry.model.Counts
import com.soltefen.barry.model.Feed
import com.soltefen.barry.model.Feeds
import com.soltefen.barry.model.Hello
import com.soltefen.barry.model.Invitation
import com.soltefen.barry.model.Invitor
import com.soltefen.barry.model.Like
import com.soltefen.barry.model.Moment
import com.soltefen.barry.model.SimpleFeed
import com.soltefen.barry.model.User
import com.soltefen.barry.model.UserAuth
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.time.Instant
import java.util.Random
import java.util.UUID

class SeedUser(val id: Long, val phone: String, val display_name: String, val profile_picture: String?,
               val family: MutableMap<Long, String>, val follows: MutableList<Long>)

class SeedComment(val user_id: Long, val content: String, val created_at: String)

class SeedFeed(val id: String, val event_id: Long, val baby_id: Long, val author_id: Long, val layout: String,
               val caption: String?, val recorded_at: Long, val moments: List<Moment>,
               val likes: MutableList<Long>, val comments: MutableList<SeedComment>)

class SeedInvitation(val id: Long, val family: Boolean, val baby_id: Long, val invitor_id: Long,
                     val invitee_id: Long, val relation: String)

class SeedCode(val baby_ids: List<Long>, val family: Boolean, val invitor_id: Long)

class Seed(val users: List<SeedUser>, val babies: List<Baby>, val feeds: List<SeedFeed>,
           val invitations: MutableList<SeedInvitation>, val invite_codes: Map<String, SeedCode>)

class ApiException(val status: Int, message: String) : Exception(message)

class StubServer(port: Int = 0, seed: File = File("stubs/server/seed.json")) {
    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val tokens = mutableMapOf<String, SeedUser>()
    private val random = Random()
    val data: Seed = gson.fromJson(seed.readText(), Seed::class.java)
    // the SMS outbox: each phone's last code
    val sentCodes = mutableMapOf<String, String>()
    val base get() = "http://127.0.0.1:${http.address.port}"

    init {
        http.createContext("/") { synchronized(this) { handle(it) } }
    }

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    fun user(id: Long) = data.users.first { it.id == id }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val params = form(exchange.requestURI.rawQuery) + form(String(exchange.requestBody.readBytes()))
        try {
            if (exchange.requestMethod == "GET" && path == listOf("users", "sign_in")) {
                // the web sign-in: the seeded first user signs in and the browser goes back to the callback
                val token = issueToken(data.users[0])
                exchange.responseHeaders.add("Location", "${params["callback"]}?auth_token=$token&host=${URLEncoder.encode(base, "UTF-8")}")
                return send(exchange, 302, null)
            }
            val route = exchange.requestMethod + " " + path.drop(1).joinToString("/")
            val result = route(route, params, exchange.requestHeaders.getFirst("Authorization")?.removePrefix("token "))
            send(exchange, if (result == null) 204 else 200, result?.let { gson.toJson(it) })
        } catch (e: ApiException) {
            send(exchange, e.status, gson.toJson(ApiError(e.message!!, if (e.status == 401) "unauthorized" else "invalid", e.status)))
        }
    }

    private fun route(route: String, params: Map<String, String>, token: String?): Any? {
        when (route) {
            "GET hello" -> return Hello(base, "", "", "")
            "POST verify_codes" -> {
                val code = String.format("%04d", random.nextInt(10000))
                sentCodes[params.getValue("phone")] = code
                println("SMS to +${params["phone_code"]} ${params["phone"]}: your code is $code")
                return null
            }
            "POST users/sign_in" -> {
                val phone = params["user[login]"]
                if (phone == null || sentCodes[phone] != params["verify_code"]) throw ApiException(422, "Wrong verification code")
                sentCodes.remove(phone)
                val user = data.users.firstOrNull { it.phone == phone } ?: throw ApiException(404, "No user has this phone number")
                return userAuth(user, issueToken(user))
            }
        }
        val user = tokens[token] ?: throw ApiException(401, "Please sign in again")
        val id = route.substringAfter('/').substringBefore('/')
        return when {
            route == "PUT user/auth" -> userAuth(user, token!!)
            route == "GET feeds" -> feeds(user, params["max"]?.toLong())
            route.startsWith("GET feeds/") -> feed { it.id == id }.let { SimpleFeed(it.baby_id, it.moments) }
            route.matches(Regex("(POST|DELETE) events/\\d+/likes")) -> {
                val likes = feed { it.event_id == id.toLong() }.likes
                likes.remove(user.id)
                if (route.startsWith("POST")) likes.add(user.id)
                null
            }
            route.matches(Regex("POST events/\\d+/comments")) -> {
                val content = params["comment[content]"]
                if (content.isNullOrBlank()) throw ApiException(422, "The comment is empty")
                feed { it.event_id == id.toLong() }.comments.add(SeedComment(user.id, content, Instant.now().toString()))
                null
            }
            route == "GET invitations" -> data.invitations.filter { it.invitee_id == user.id }.map {
                Invitation(it.id, it.family, baby(user, it.baby_id), invitor(it.invitor_id, it.baby_id),
                        Invitor(user.display_name, it.relation), moments(it.baby_id))
            }
            route.startsWith("PUT invitations/") -> {
                val invitation = data.invitations.firstOrNull { it.id == id.toLong() && it.invitee_id == user.id }
                        ?: throw ApiException(404, "No such invitation")
                if (params["op"] == "accept") join(user, invitation.baby_id, if (invitation.family) invitation.relation else null)
                data.invitations.remove(invitation)
                null
            }
            route.startsWith("GET invite_codes/") -> code(id).let { code ->
                code.baby_ids.map { Invitation(null, code.family, baby(user, it), invitor(code.invitor_id, it), null, moments(it)) }
            }
            route.startsWith("PUT invite_codes/") -> {
                val code = code(id)
                val babyIds = params["baby_ids"].orEmpty().split(',').map { it.trim().toLong() }
                if (!code.baby_ids.containsAll(babyIds)) throw ApiException(422, "The code does not invite to these babies")
                if (code.family && params["relation"].isNullOrBlank()) throw ApiException(422, "Please choose your relation")
                babyIds.map { join(user, it, if (code.family) params["relation"] else null); baby(user, it) }
            }
            else -> throw ApiException(404, "Not found: $route")
        }
    }

    fun issueToken(user: SeedUser) = UUID.randomUUID().toString().also { tokens[it] = user }

    private fun feed(predicate: (SeedFeed) -> Boolean) = data.feeds.firstOrNull(predicate) ?: throw ApiException(404, "No such feed")

    private fun code(code: String) = data.invite_codes[code] ?: throw ApiException(404, "Unknown invite code")

    private fun relation(user: SeedUser, babyId: Long) = user.family[babyId] ?: "guest"

    private fun invitor(userId: Long, babyId: Long) = user(userId).let { Invitor(it.display_name, relation(it, babyId)) }

    // family with a relation, else a follower
    private fun join(user: SeedUser, babyId: Long, relation: String?) {
        user.follows.remove(babyId)
        if (relation != null) user.family[babyId] = relation else if (babyId !in user.family) user.follows.add(babyId)
    }

    private fun baby(user: SeedUser, id: Long) = data.babies.first { it.id == id }.let {
        it.copy(avatar = Avatar(base + it.avatar.original, base + it.avatar.rounded),
                state = if (id in user.family) "family" else if (id in user.follows) "follower" else null)
    }

    private fun moments(babyId: Long) = data.feeds.filter { it.baby_id == babyId }.flatMap { it.moments }.filter { it.type != "text" }

    private fun userAuth(user: SeedUser, token: String) = UserAuth(token,
            User(user.id, null, true, null, user.profile_picture, user.display_name),
            (user.family.keys + user.follows).map { baby(user, it) },
            Config(base, token, base, "", "", "", "", ""))

    private fun feeds(user: SeedUser, max: Long?): Feeds {
        val all = data.feeds.filter { (it.baby_id in user.family || it.baby_id in user.follows) && (max == null || it.recorded_at < max) }
                .sortedByDescending { it.recorded_at }
        val page = all.take(PAGE_SIZE)
        val next = all.size > PAGE_SIZE
        return Feeds(page.map { feed(user, it) }, next, if (next) page.last().recorded_at else null)
    }

    private fun feed(user: SeedUser, feed: SeedFeed) = Feed(feed.id, feed.event_id, feed.baby_id, feed.layout,
            listOf(relation(user(feed.author_id), feed.baby_id)), feed.caption, feed.recorded_at,
            Counts(feed.comments.size, feed.likes.size, feed.moments.count { it.type == "text" },
                    feed.moments.count { it.type == "picture" }, feed.moments.count { it.type == "video" }),
            user.id in feed.likes, feed.moments.take(3),
            feed.comments.mapIndexed { i, c ->
                user(c.user_id).let { Comment(i + 1L, it.id, "comment", c.content, false, it.display_name, it.profile_picture, c.created_at, null) }
            }.toMutableList(),
            feed.likes.map { user(it).let { Like(it.id, it.id, "like", false, it.display_name, it.profile_picture, "") } })

    private fun form(raw: String?) = raw.orEmpty().split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun send(exchange: HttpExchange, status: Int, body: String?) {
        val bytes = body.orEmpty().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val PAGE_SIZE = 3
    }
}

fun main(args: Array<String>) {
    val server = StubServer(args.getOrNull(0)?.toInt() ?: 8088).start()
    println("Stub server at ${server.base}")
}
