// Reemplazo del servidor de eventos en tiempo real (wss://ws-server.example/ws/), que no se puede
// tener aquí: MockWebServer de okhttp en 127.0.0.1. /ws/?canal=tecnico:<id>&token=… se abre como
// WebSocket si el token es de una sesión vigente de ese técnico; todo lo demás pasa tal cual al
// backend de prueba, así la única dirección del servidor (apptecs.servidor) sirve a los dos.
package backend

import com.squareup.moshi.Moshi
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

class TiempoReal(private val backend: StubBackend) : Dispatcher(), AutoCloseable {
    private val server = MockWebServer().also { it.dispatcher = this; it.start(InetAddress.getByName("127.0.0.1"), 0) }
    val url: String get() = server.url("/").toString()
    /** Conexiones abiertas y el canal de cada una. */
    val abiertas = ConcurrentHashMap<WebSocket, String>()
    private val cliente = OkHttpClient()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val u = request.requestUrl!!
        if (u.encodedPath != "/ws/") return alBackend(request)
        val canal = u.queryParameter("canal")
        val t = backend.tecnicoDelToken(u.queryParameter("token")) ?: return MockResponse().setResponseCode(401)
        if (canal != "tecnico:${t.id}") return MockResponse().setResponseCode(403)
        return MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) { abiertas[webSocket] = canal }
            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { abiertas.remove(webSocket) }
            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { abiertas.remove(webSocket) }
        })
    }

    /** Asigna [reporte] a su técnico y lo avisa por su canal con el evento reporte_asignado. */
    fun asignarReporte(reporte: Map<String, Any?>) {
        synchronized(backend) { backend.reportes += reporte }
        val canal = "tecnico:${(reporte["id_tecnico"] as Number).toInt()}"
        val evento = Moshi.Builder().build().adapter(Any::class.java).toJson(mapOf("evento" to "reporte_asignado",
            "payload" to mapOf("id_reporte" to reporte["id"], "cliente" to reporte["cliente"], "tipo" to reporte["tipo"])))
        abiertas.filterValues { it == canal }.keys.forEach { it.send(evento) }
    }

    private fun alBackend(r: RecordedRequest): MockResponse {
        val saltar = setOf("host", "content-length", "connection", "accept-encoding", "transfer-encoding")
        val cuerpo = r.body.readByteArray()
        val peticion = Request.Builder().url(backend.url + r.path!!.removePrefix("/"))
            .headers(Headers.Builder().apply { r.headers.filter { it.first.lowercase() !in saltar }.forEach { add(it.first, it.second) } }.build())
            .method(r.method!!, if (r.method == "GET" || r.method == "HEAD") null else cuerpo.toRequestBody(r.getHeader("Content-Type")?.toMediaTypeOrNull()))
            .build()
        return cliente.newCall(peticion).execute().use { resp ->
            MockResponse().setResponseCode(resp.code).setHeader("Content-Type", resp.header("Content-Type") ?: "application/json")
                .setBody(Buffer().write(resp.body!!.bytes()))
        }
    }

    override fun close() {
        cliente.dispatcher.executorService.shutdown()
        server.shutdown()
    }
}
