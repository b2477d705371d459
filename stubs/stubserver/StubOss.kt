/*
 * Stand-in for the object storage (OSS) the app uploads to: a loopback HTTP server where a PUT of
 * /<bucket>/<object> stores the bytes and a GET of the same path returns them, so the URL that
 * ossUploadFile hands back resolves. Started by the tests and the start command.
 */
package stubserver

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch

class StubOss {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** Stored objects by path, "/<bucket>/<object>". */
    val objects = ConcurrentHashMap<String, ByteArray>()

    /** While set and not yet opened, a PUT waits for it, as an upload still under way does. */
    @Volatile
    var held: CountDownLatch? = null

    val endpoint: String get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            when (exchange.requestMethod) {
                "PUT" -> {
                    held?.await()
                    val bytes = exchange.requestBody.readBytes()
                    objects[path] = bytes
                    val md5 = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02X".format(it) }
                    exchange.responseHeaders.add("ETag", "\"$md5\"")
                    exchange.responseHeaders.add("x-oss-request-id", md5)
                    exchange.sendResponseHeaders(200, -1)
                }
                "GET" -> {
                    val bytes = objects[path]
                    if (bytes == null) {
                        exchange.sendResponseHeaders(404, -1)
                    } else {
                        exchange.sendResponseHeaders(200, bytes.size.toLong())
                        exchange.responseBody.write(bytes)
                    }
                }
                else -> exchange.sendResponseHeaders(405, -1)
            }
            exchange.close()
        }
        server.start()
    }

    /** Whether url names an object stored here. */
    fun holds(url: String?): Boolean =
        url != null && url.startsWith(endpoint) && objects.containsKey(url.removePrefix(endpoint).substringBefore('?'))

    fun stop() {
        held?.countDown()
        server.stop(0)
    }
}
