package hu.calreno.dkp.stubs.dropbox

import com.dropbox.core.http.HttpRequestor
import com.dropbox.core.http.OkHttp3Requestor
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.json.JsonWriteFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

/**
 * Stand-in for Dropbox's content server, for the calls util/MeasurementDropboxShareHelper makes
 * through dropbox-core-sdk 3.1.5: POST /2/files/upload (modes add, overwrite, update) and
 * POST /2/files/download, both with the Dropbox-API-Arg header and "Authorization: Bearer <token>".
 * Files live in memory, one folder tree per access token handed out by [issueToken]. The SDK always
 * builds https://<host>/<path>, so the client reaches this loopback HTTP server through
 * [requestor], which sends the SDK's requests here instead.
 */
class DropboxStubServer {

    class StoredFile(val pathDisplay: String, val bytes: ByteArray, val rev: String, val clientModified: String, val serverModified: String, val id: String)

    private val mapper = ObjectMapper(JsonFactory.builder().enable(JsonWriteFeature.ESCAPE_NON_ASCII).build())
    private val accounts = HashMap<String, HashMap<String, StoredFile>>()
    private var revision = 0L
    private var server: HttpServer? = null

    /** Starts on 127.0.0.1 and returns the bound port. */
    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/2/files/") { handle(it) }
        s.start()
        server = s
        return this.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    val port: Int get() = server!!.address.port
    val url: String get() = "http://127.0.0.1:$port"

    /** A new access token with an empty folder tree: what Dropbox's sign-in would hand the app. */
    @Synchronized fun issueToken(): String = UUID.randomUUID().toString().replace("-", "").also { accounts[it] = HashMap() }

    /** The bytes stored under [path] for the account of [token], or null. */
    @Synchronized fun file(token: String, path: String): ByteArray? = accounts[token]?.get(path.lowercase())?.bytes

    /** An SDK HttpRequestor (DbxRequestConfig.Builder.withHttpRequestor) that sends every request to this server over HTTP. */
    fun requestor(): HttpRequestor = OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClientBuilder().addInterceptor { chain ->
        val request = chain.request()
        chain.proceed(request.newBuilder().url(request.url().newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build())
    }.build())

    @Synchronized private fun handle(ex: HttpExchange) {
        val bytes = ex.requestBody.readBytes()
        val files = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.let { accounts[it] }
        val arg = ex.requestHeaders.getFirst("Dropbox-API-Arg")?.let { mapper.readTree(it) }
        val path = arg?.path("path")?.asText("") ?: ""
        when {
            files == null -> fail(ex, 401, "invalid_access_token/", mapper.createObjectNode().put(".tag", "invalid_access_token"))
            arg == null || !path.startsWith("/") || path.endsWith("/") -> fail(ex, 400, "Error in call: bad Dropbox-API-Arg path", null)
            ex.requestURI.path == "/2/files/upload" -> {
                val old = files[path.lowercase()]
                val mode = arg.path("mode")
                val tag = if (mode.isTextual) mode.asText() else mode.path(".tag").asText("add")
                val conflict = old != null && when (tag) {
                    "overwrite" -> false
                    "update" -> mode.path("update").asText() != old.rev
                    else -> !old.bytes.contentEquals(bytes)
                }
                if (conflict) {
                    val reason = mapper.createObjectNode().put(".tag", "conflict").set<ObjectNode>("conflict", mapper.createObjectNode().put(".tag", "file"))
                    fail(ex, 409, "path/conflict/file/", mapper.createObjectNode().put(".tag", "path").set<ObjectNode>("reason", reason).put("upload_session_id", ""))
                    return
                }
                val now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()
                val file = if (old != null && old.bytes.contentEquals(bytes)) old
                    else StoredFile(path, bytes, "%09x".format(++revision), arg.path("client_modified").asText(now), now, old?.id ?: "id:${UUID.randomUUID()}")
                files[path.lowercase()] = file
                send(ex, 200, "application/json", mapper.writeValueAsBytes(metadata(file)), null)
            }
            ex.requestURI.path == "/2/files/download" -> {
                val file = files[path.lowercase()]
                if (file == null) fail(ex, 409, "path/not_found/", mapper.createObjectNode().put(".tag", "path").set<ObjectNode>("path", mapper.createObjectNode().put(".tag", "not_found")))
                else send(ex, 200, "application/octet-stream", file.bytes, mapper.writeValueAsString(metadata(file)))
            }
            else -> fail(ex, 404, "Unknown endpoint ${ex.requestURI.path}", null)
        }
    }

    private fun metadata(f: StoredFile) = mapper.createObjectNode().put(".tag", "file").put("name", f.pathDisplay.substringAfterLast('/'))
        .put("id", f.id).put("client_modified", f.clientModified).put("server_modified", f.serverModified).put("rev", f.rev)
        .put("size", f.bytes.size).put("path_lower", f.pathDisplay.lowercase()).put("path_display", f.pathDisplay).put("is_downloadable", true)

    /** Dropbox's error forms: JSON {error_summary, error} for route errors (409) and auth (401), plain text for bad input. */
    private fun fail(ex: HttpExchange, code: Int, summary: String, error: JsonNode?) {
        if (error == null) send(ex, code, "text/plain; charset=utf-8", summary.toByteArray(), null)
        else send(ex, code, "application/json", mapper.writeValueAsBytes(mapper.createObjectNode().put("error_summary", summary).set<ObjectNode>("error", error)), null)
    }

    private fun send(ex: HttpExchange, code: Int, contentType: String, body: ByteArray, apiResult: String?) {
        ex.responseHeaders.add("Content-Type", contentType)
        apiResult?.let { ex.responseHeaders.add("Dropbox-API-Result", it) }
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
}
