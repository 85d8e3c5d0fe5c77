package hu.calreno.dkp.stubs.backend

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.Locale
import java.util.UUID

/**
 * Stand-in for the app's backend (the server behind BackendService / IRESTService), for tests and
 * the start command on this machine. A loopback HttpServer that answers the POST calls the app
 * makes: it keeps registered users, auth tokens, cookie sessions, consent, profiles, push tokens
 * and read receipts in memory, and serves the content of stubs/backend/content.json with modify
 * and delete dates for the incremental syncs. Responses carry "$type" as the app's ServiceResponse
 * types read them; errors are {"$type":..,"error":{errorType,userMessage,httpErrorCode}}, except
 * the unsupported version fault and a rejected auto-login token, which use the
 * {fault,userMessage,technicalMessage} form that CvBackendService turns into a MobileAppException
 * with that fault and user message.
 */
class BackendStubServer(
    private val apiKey: String,
    contentFile: File = File("stubs/backend/content.json")
) {

    class User(val userid: String, val externalUserId: Long, val email: String, var passwordHash: String) {
        var firstName: String? = null
        var lastName: String? = null
        var gender = "NONE"
        var birthDate: Long? = null
        var address: String? = null
        var phone: String? = null
        var newsletterAllowed = false
        var acceptedConsentVersion: Int? = null
        val pushTokens = LinkedHashSet<String>()
    }

    class Device(val deviceId: String, var userid: String?, var token: String, var osType: String?, var osVersion: String?, var model: String?)
    class ReadReceipt(val id: String?, val pushToken: String?, val deviceId: String?, val date: Long)

    private class Session(val userid: String, val authToken: String)
    private class Item(var data: ObjectNode, var modifyDate: Long, var deleteDate: Long? = null)
    private class Kind(val path: String, val idField: String, val deletedKey: String, val responseType: String)
    /** [fault]: answered in the {fault,userMessage,technicalMessage} form, for calls whose client shows that user message as it is. */
    private class Failure(val code: Int, val errorType: String, val userMessage: String, val fault: String? = null) : Exception(userMessage)

    companion object {
        const val SESSION_COOKIE = "ASP.NET_SessionId"
        const val NOT_SUPPORTED_VERSION = "NOT_SUPPORTED_VERSION"
        private val KINDS = mapOf(
            "coupons" to Kind("syncCoupons", "couponId", "deletedIds", "SyncCouponsResponse"),
            "categories" to Kind("syncCategories", "id", "deletedIDs", "SyncCategoriesResponse"),
            "articles" to Kind("syncArticles", "id", "deletedIDs", "SyncArticlesResponse"),
            "recipeCategories" to Kind("syncrecipecategories", "id", "deletedIds", "SyncRecipeCategoriesResponse"),
            "recipes" to Kind("syncrecipes", "id", "deletedIds", "SyncRecipeResponse"))
        private val DATE_FIELDS = setOf("articleDate", "createDate", "createdDate", "validTo")
        // A zone-less date may be device time or UTC; rows this much older are sent again (the app upserts by id).
        private const val ZONELESS_MARGIN = 14 * 3600_000L
    }

    private val mapper = ObjectMapper()
    private val content: JsonNode = mapper.readTree(contentFile)
    private val items = KINDS.keys.associateWith { LinkedHashMap<Long, Item>() }
    private val users = LinkedHashMap<String, User>()
    private val tokens = HashMap<String, Pair<String, Long>>()
    private val sessions = HashMap<String, Session>()
    private val devices = LinkedHashMap<String, Device>()
    private val receipts = ArrayList<ReadReceipt>()
    private val calls = ArrayList<String>()
    private var server: HttpServer? = null
    /** The session a sign-in call opened, sent back in Set-Cookie. */
    private var cookieToSet: String? = null

    /** Consent text version; a user whose accepted version differs is shown the consent again. */
    @Volatile var consentVersion: Int = content.path("consent").path("version").asInt(1)
    /** Lowest app version (as the app sends x-app-version, e.g. "1.2") answered; older ones get NOT_SUPPORTED_VERSION. */
    @Volatile var minAppVersion: String? = null
    /** How long an auth token and its sessions stay valid. */
    @Volatile var tokenLifetimeMillis: Long = 30L * 24 * 3600_000

    init {
        for ((name, kind) in KINDS) for (node in content.path(name)) {
            val data = node.deepCopy<ObjectNode>()
            val modify = data.remove("modifyDate")?.let { parseDate(it).first } ?: 0L
            for (field in DATE_FIELDS) data.get(field)?.let { if (it.isTextual) data.put(field, parseDate(it).first) }
            items.getValue(name)[data.path(kind.idField).asLong()] = Item(data, modify)
        }
    }

    /** Starts on 127.0.0.1 and returns the base URL to give the app (ends with "/"). */
    fun start(port: Int = 0): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    val port: Int get() = server!!.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"

    //region Control methods for tests
    /** Creates or changes a content item ("coupons", "categories", "articles", "recipeCategories", "recipes"); its modify date becomes now. */
    @Synchronized fun changeItem(kind: String, id: Long, fields: Map<String, Any?>) {
        val changes = mapper.valueToTree<ObjectNode>(fields)
        DATE_FIELDS.forEach { f -> changes.get(f)?.let { if (it.isTextual) changes.put(f, parseDate(it).first) } }
        val item = items.getValue(kind).getOrPut(id) { Item(mapper.createObjectNode().put(KINDS.getValue(kind).idField, id), 0) }
        item.data.setAll<JsonNode>(changes)
        item.modifyDate = System.currentTimeMillis()
        item.deleteDate = null
    }

    /** Marks a content item deleted now; the next syncs list its id among the deleted ones. */
    @Synchronized fun deleteItem(kind: String, id: Long): Boolean {
        val item = items.getValue(kind)[id] ?: return false
        item.deleteDate = System.currentTimeMillis()
        return true
    }

    @Synchronized fun user(email: String): User? = users[email.lowercase(Locale.ROOT)]

    /** Keeps a new user as the register call does (a user who registered earlier, e.g. on another device). */
    @Synchronized fun addUser(email: String, password: String): User {
        val user = User(UUID.randomUUID().toString(), 1000L + users.size + 1, email, "")
        user.passwordHash = hash(user.userid, password)
        users[email.lowercase(Locale.ROOT)] = user
        return user
    }

    @Synchronized fun devices(): List<Device> = devices.values.toList()

    @Synchronized fun readReceipts(): List<ReadReceipt> = receipts.toList()

    /** How many times the app has made this call (e.g. "authToken", the auto-login). */
    @Synchronized fun calls(call: String): Int = calls.count { it == call }

    /** Drops the tokens and sessions of one user (or of everyone), as an expired session. */
    @Synchronized fun expireSessions(email: String? = null) {
        val userid = email?.let { user(it)?.userid }
        tokens.entries.removeIf { email == null || it.value.first == userid }
        sessions.entries.removeIf { email == null || it.value.userid == userid }
    }
    //endregion

    @Synchronized private fun handle(exchange: HttpExchange) {
        val call = exchange.requestURI.path.substringAfterLast('/')
        calls.add(call)
        val type = responseType(call)
        cookieToSet = null
        val (code, body) = try {
            if (exchange.requestMethod != "POST") throw Failure(405, "MethodNotAllowed", "Csak POST kérés támogatott.")
            if (exchange.requestHeaders.getFirst("x-api-key") != apiKey) throw Failure(403, "InvalidApiKeyException", "Érvénytelen API-kulcs.")
            val version = exchange.requestHeaders.getFirst("x-app-version")
            if (minAppVersion != null && (version == null || compareVersions(version, minAppVersion!!) < 0)) {
                val fault = mapper.createObjectNode().put("fault", NOT_SUPPORTED_VERSION)
                    .put("userMessage", "Az alkalmazás ezen verziója már nem támogatott, kérjük, frissítsd!")
                    .put("technicalMessage", "x-app-version $version < $minAppVersion")
                respond(exchange, 426, fault, null)
                return
            }
            200 to answer(call, exchange, mapper.createObjectNode().put("\$type", type))
        } catch (e: Exception) {
            val f = e as? Failure ?: Failure(400, "BadRequest", "Hibás kérés: ${e.message}")
            if (f.fault != null) f.code to mapper.createObjectNode().put("fault", f.fault).put("userMessage", f.userMessage).put("technicalMessage", f.errorType)
            else f.code to mapper.createObjectNode().put("\$type", type).set<ObjectNode>("error",
                mapper.createObjectNode().put("errorType", f.errorType).put("userMessage", f.userMessage).put("httpErrorCode", f.code))
        }
        respond(exchange, code, body, if (code == 200) cookieToSet else null)
    }

    private fun respond(exchange: HttpExchange, code: Int, body: JsonNode, cookie: String?) {
        val bytes = mapper.writeValueAsBytes(body)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        cookie?.let { exchange.responseHeaders.add("Set-Cookie", "$SESSION_COOKIE=$it; path=/; HttpOnly") }
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun responseType(call: String): String = when (call) {
        "authToken" -> "AuthenticationResponse"
        "modifyUser" -> "ModifyUserResponse"
        "notifications" -> "PushNotificaionReadResponse"
        "document" -> "GetDocumentResponse"
        else -> KINDS.values.firstOrNull { it.path == call }?.responseType ?: (call.replaceFirstChar { it.uppercase() } + "Response")
    }

    private fun answer(call: String, ex: HttpExchange, out: ObjectNode): ObjectNode {
        val raw = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val req: JsonNode = if (call == "modifyUser" || raw.isBlank()) mapper.createObjectNode() else mapper.readTree(raw)
        val session = cookieSession(ex.requestHeaders.getFirst("Cookie"))
        val lang = (ex.requestHeaders.getFirst("Accept-Language") ?: "hu").take(2).lowercase(Locale.ROOT)
        when (call) {
            "register" -> {
                val email = req.path("email").asText("").trim()
                if (!Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) throw Failure(400, "INVALID_EMAIL", "Érvénytelen e-mail-cím.")
                val password = req.path("password").asText("")
                if (password.length < 8 || password.none { !it.isLetterOrDigit() })
                    throw Failure(496, "INVALID_PASSWORD", "A jelszó legalább 8 karakter, és speciális karaktert is tartalmaz.")
                if (users.containsKey(email.lowercase(Locale.ROOT))) throw Failure(495, "EMAIl_ALREADY_USED", "Ezzel az e-mail-címmel már regisztráltak.")
                val user = addUser(email, password)
                user.newsletterAllowed = req.path("newsletterAllowed").asBoolean(false)
                signIn(user, out, null)
            }
            "login" -> {
                val user = users[req.path("email").asText("").trim().lowercase(Locale.ROOT)]
                if (user == null || user.passwordHash != hash(user.userid, req.path("password").asText("")))
                    throw Failure(400, "WRONG_PASSWORD", "Hibás e-mail-cím vagy jelszó.")
                signIn(user, out, null)
            }
            "authToken" -> {
                val token = req.path("authToken").asText("").removePrefix("Bearer ")
                val entry = tokens[token]
                if (entry == null || entry.second < System.currentTimeMillis()) {
                    tokens.remove(token)
                    // The app shows an auto-login failure's user message on onboarding as it is.
                    throw Failure(401, "InvalidTokenException", "A munkamenet lejárt, kérjük, jelentkezz be újra.", "UNAUTHORIZED")
                }
                signIn(users.values.first { it.userid == entry.first }, out, token)
            }
            "logout" -> session?.let { (id, s) -> sessions.remove(id); tokens.remove(s.authToken) }
            "modifyUser" -> {
                val user = sessionUser(session)
                val form = raw.split('&').filter { it.contains('=') }
                    .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
                val p = mapper.readTree(form["request"] ?: throw Failure(400, "BadRequest", "Hiányzó request mező."))
                val gender = p.path("gender").asText("0").let { g -> listOf("NONE", "MALE", "FEMALE").let { it.getOrNull(g.toIntOrNull() ?: -1) ?: it.find { n -> n == g } } }
                    ?: throw Failure(400, "INVALID_GENDER", "Érvénytelen nem.")
                val birth = p.path("birthDate").asText("").trim().removeSuffix(".")
                val birthDate = if (birth.isEmpty()) null else try {
                    LocalDate.parse(birth.replace('-', '.'), DateTimeFormatter.ofPattern("yyyy.MM.dd")).atTime(12, 0).toInstant(ZoneOffset.UTC).toEpochMilli()
                } catch (e: Exception) {
                    throw Failure(400, "INVALID_BIRTH_DATE", "Érvénytelen születési dátum.")
                }
                user.firstName = p.path("firstName").asText("").ifBlank { null }
                user.lastName = p.path("lastName").asText("").ifBlank { null }
                user.gender = gender
                user.birthDate = birthDate
                user.address = p.path("address").asText("").ifBlank { null }
                user.phone = p.path("phone").asText("").ifBlank { null }
                user.newsletterAllowed = p.path("newsletterAllowed").asText() == "true"
                out.set<ObjectNode>("user", userJson(user))
            }
            "getConsent" -> {
                val user = sessionUser(session)
                out.put("consentToShow", user.acceptedConsentVersion != consentVersion)
                out.put("consentHtml", Base64.getEncoder().encodeToString(localized(content.path("consent").path("html"), lang).toByteArray(Charsets.UTF_8)))
            }
            "acceptConsent" -> sessionUser(session).acceptedConsentVersion = consentVersion
            "document" -> {
                val id = req.path("id").asText()
                val doc = content.path("documents").firstOrNull { it.path("id").asText() == id }
                    ?: throw Failure(404, "DocumentNotFound", "A dokumentum nem található: $id")
                out.putObject("document").put("id", id).put("title", localized(doc.path("title"), lang))
                    .put("body", Base64.getEncoder().encodeToString(localized(doc.path("body"), lang).toByteArray(Charsets.UTF_8)))
                    .put("createdDate", parseDate(doc.path("createdDate")).first)
            }
            "registerPushToken" -> {
                val token = req.path("token").asText("").ifBlank { throw Failure(400, "BadRequest", "Hiányzó push token.") }
                val deviceId = ex.requestHeaders.getFirst("x-device-id") ?: throw Failure(400, "BadRequest", "Hiányzó x-device-id fejléc.")
                val userid = session?.second?.userid
                val device = devices.getOrPut(deviceId) { Device(deviceId, userid, token, null, null, null) }
                users.values.forEach { it.pushTokens.remove(device.token) }
                device.userid = userid
                device.token = token
                device.osType = ex.requestHeaders.getFirst("x-os-type")
                device.osVersion = ex.requestHeaders.getFirst("x-os-version")
                device.model = ex.requestHeaders.getFirst("x-device-model")
                users.values.firstOrNull { it.userid == userid }?.pushTokens?.add(token)
            }
            "notifications" -> receipts.add(ReadReceipt(req.path("id").textValue(), req.path("pushToken").textValue(),
                ex.requestHeaders.getFirst("x-device-id"), System.currentTimeMillis()))
            else -> {
                val (name, kind) = KINDS.entries.firstOrNull { it.value.path == call }?.toPair()
                    ?: throw Failure(404, "NotFound", "Ismeretlen hívás: $call")
                val now = System.currentTimeMillis()
                val (sent, exact) = parseDate(req.path("lastModifyDate"))
                val since = if (exact) sent else sent - ZONELESS_MARGIN
                val rows = items.getValue(name).values
                val list = out.putArray(name)
                rows.filter { it.deleteDate == null && it.modifyDate >= since }.forEach { list.add(it.data) }
                val deleted = out.putArray(kind.deletedKey)
                rows.filter { it.deleteDate != null && it.deleteDate!! >= since }.forEach { deleted.add(it.data.path(kind.idField).asLong()) }
                out.put("refreshDate", now)
            }
        }
        return out
    }

    private fun signIn(user: User, out: ObjectNode, existingToken: String?) {
        val token = existingToken ?: UUID.randomUUID().toString().replace("-", "")
        tokens[token] = user.userid to System.currentTimeMillis() + tokenLifetimeMillis
        val sessionId = UUID.randomUUID().toString()
        sessions[sessionId] = Session(user.userid, token)
        cookieToSet = sessionId
        out.set<ObjectNode>("user", userJson(user))
        out.put("authToken", token)
    }

    private fun cookieSession(header: String?): Pair<String, Session>? = header.orEmpty().split(';')
        .map { it.trim() }.filter { it.startsWith("$SESSION_COOKIE=") }.map { it.substringAfter('=') }
        .firstNotNullOfOrNull { id -> sessions[id]?.let { id to it } }

    private fun sessionUser(session: Pair<String, Session>?): User {
        val s = session?.second
        val valid = s != null && (tokens[s.authToken]?.second ?: 0) >= System.currentTimeMillis()
        if (!valid) throw Failure(401, "InvalidTokenException", "InvalidTokenException: a munkamenet lejárt, kérjük, jelentkezz be újra.")
        return users.values.first { it.userid == s!!.userid }
    }

    private fun userJson(u: User): ObjectNode = mapper.createObjectNode().put("userid", u.userid).put("externalUserId", u.externalUserId)
        .put("email", u.email).put("firstName", u.firstName).put("lastName", u.lastName).put("gender", u.gender)
        .put("birthDate", u.birthDate).put("phone", u.phone).put("address", u.address).put("newsletterAllowed", u.newsletterAllowed)

    private fun hash(salt: String, password: String): String =
        MessageDigest.getInstance("SHA-256").digest("$salt:$password".toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }

    /** A text, or an object of texts by language ("hu", "en"...): the one for [lang], else Hungarian, else the first. */
    private fun localized(node: JsonNode, lang: String): String =
        if (node.isObject) (node.get(lang) ?: node.get("hu") ?: node.elements().asSequence().firstOrNull())?.asText() ?: "" else node.asText("")

    /** Epoch millis and whether the value was exact: numbers and dates with a zone are; zone-less dates are read as local time. Unreadable: 0. */
    private fun parseDate(node: JsonNode): Pair<Long, Boolean> {
        if (node.isNumber) return node.asLong() to true
        val text = node.asText("").trim().replace(' ', 'T')
        if (text.isEmpty()) return 0L to true
        try {
            return OffsetDateTime.parse(text.replace(Regex("([+-]\\d\\d)(\\d\\d)$"), "$1:$2")).toInstant().toEpochMilli() to true
        } catch (e: Exception) {
        }
        try {
            val local = if (text.length == 10) LocalDate.parse(text).atStartOfDay() else LocalDateTime.parse(text)
            return local.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() to false
        } catch (e: Exception) {
        }
        return 0L to true
    }

    private fun compareVersions(a: String, b: String): Int {
        val x = a.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.filter(Char::isDigit).toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = (x.getOrNull(i) ?: 0).compareTo(y.getOrNull(i) ?: 0)
            if (c != 0) return c
        }
        return 0
    }
}
