/*
 * Runs HttpUploadBackend against a local HttpServer to check what it sends and how it reads each
 * kind of answer. Each test registers handlers, posts through DispatchCallback(2, backend) and
 * checks the UploadResponse's code, wait time and redirect target.
 */
package app.webview

import backend.HttpUploadBackend
import backend.UploadRequest
import backend.UploadResponse

import com.sun.net.httpserver.HttpServer

import encoding.JsonEncoder

import java.net.InetSocketAddress
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    /**
     * Port 0 lets the system pick a free port, which post reads back from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    private val received = mutableMapOf<String, String?>()
    private val backend = HttpUploadBackend(JsonEncoder(), 5_000)

    @After
    fun stop() = server.stop(0)

    private fun post(path: String, body: Any = mapOf("event" to "start"), apiKey: String? = null) =
        DispatchCallback(2, backend).apply(UploadRequest(URL("http://127.0.0.1:${server.address.port}$path"), apiKey, body)) as UploadResponse

    @Test
    fun postsTheGzippedJsonAndReadsTheWait() {
        server.createContext("/ok") { exchange ->
            received["body"] = GZIPInputStream(exchange.requestBody).readBytes().decodeToString()
            received["key"] = exchange.requestHeaders.getFirst("X-Goog-Api-Key")
            received["type"] = exchange.requestHeaders.getFirst("Content-Type")
            exchange.responseHeaders.add("Content-Encoding", "gzip")
            // Length 0 sends the response chunked. The body is gzipped to match Content-Encoding,
            // and nextRequestWaitMillis 1234 must come back as waitMillis.
            exchange.sendResponseHeaders(200, 0)
            GZIPOutputStream(exchange.responseBody).use { it.write("""{"nextRequestWaitMillis": 1234}""".toByteArray()) }
        }
        val response = post("/ok", apiKey = "key-1")
        assertEquals(200, response.code)
        assertEquals(1234L, response.waitMillis)
        assertEquals("start", JSONObject(received["body"]!!).getString("event"))
        assertEquals("key-1", received["key"])
        assertEquals("application/json", received["type"])
    }

    @Test
    fun redirectsOtherCodesRefusedConnectionsAndBadBodies() {
        server.createContext("/moved") { exchange ->
            exchange.responseHeaders.add("Location", "http://127.0.0.1/next")
            // Length -1 sends the status and headers with no body.
            exchange.sendResponseHeaders(307, -1)
            exchange.close()
        }
        server.createContext("/missing") { exchange ->
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        val moved = post("/moved")
        assertEquals(307, moved.code)
        assertEquals(URL("http://127.0.0.1/next"), moved.redirect)
        val missing = post("/missing")
        assertEquals(404, missing.code)
        assertNull(missing.redirect)
        // The backend answers 400 itself for a body that isn't an object; the server's /moved
        // handler would have given 307.
        assertEquals(400, post("/moved", body = "not an object").code)
        server.stop(0)
        // With the server stopped the connection is refused, which the backend reports as code
        // 500.
        assertEquals(500, post("/moved").code)
    }
}
