/*
 * Keeps a WebSocket open to a technician's channel. It parses each text message as JSON with
 * "evento" and "payload" fields and passes non-blank events to onEvent. connect starts the client,
 * or, when the user or token changes, drops the current socket and reopens through the reconnect
 * path. Failures and abnormal closes schedule reconnects with growing delays until close clears
 * running. attempt drives the backoff and resets on open, and ws holds the current socket so
 * callbacks from a replaced one can be told apart. The companion keeps one client per session:
 * iniciar creates or reuses it from stored credentials, and cerrar closes and forgets it.
 */
package com.vellanix.apptecs.notif

import android.content.Context
import android.util.Log
import com.vellanix.apptecs.data.api.Servidor
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.repo.ReportesRepository
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

class WebSocketClient(
    private val baseUrl: String = Servidor.url("wss://ws-server.example/ws/"),
    private val onEvent: (evento: String, payload: JSONObject?) -> Unit
) {
    /**
     * Pings every 25 s keep the link alive and expose dead connections. A read timeout of 0
     * disables the timeout, since long idle gaps between messages are normal.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .pingInterval(25, TimeUnit.SECONDS)
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.SECONDS) // sin readTimeout para websockets
        .build()

    @Volatile private var ws: WebSocket? = null

    // --- estado de reconexión ---
    private val running = AtomicBoolean(false)
    /**
     * Consecutive reconnects since the last successful open; used as the index into the backoff
     * table.
     */
    @Volatile private var attempt = 0
    /**
     * At most one pending reconnect exists, because doReconnect skips while this job is active.
     */
    private var reconnectJob: Job? = null
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    @Volatile private var idUsuario: Int = 0
    @Volatile private var token: String? = null

    private val listener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            Log.d(TAG, "WS opened: ${response.code}")
            // Resetting here makes the next failure wait 1 s again.
            attempt = 0
        }
        override fun onMessage(webSocket: WebSocket, text: String) {
            try {
                val obj = JSONObject(text)
                val evento = obj.optString("evento", "")
                val payload = obj.optJSONObject("payload")
                // Messages with no or blank "evento" are dropped. payload is null when absent or
                // not a JSON object.
                if (evento.isNotBlank()) onEvent(evento, payload)
            } catch (_: Throwable) { /* ignora parseo roto */ }
        }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Log.w(TAG, "WS failure: ${t.message}")
            // The socket of a previous user, closed by connect, no longer owns ws nor reconnects.
            if (ws != null && ws !== webSocket) return
            ws = null
            doReconnect()
        }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Log.d(TAG, "WS closing: $code $reason")
            // Answers the server's close with the normal code 1000 to finish the closing
            // handshake.
            webSocket.close(1000, null)
        }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Log.d(TAG, "WS closed: $code $reason")
            if (ws === webSocket) ws = null
            // A normal close (1000) does not reconnect; any other code does while running is set.
            if (running.get() && code != 1000) doReconnect()
        }
    }

    fun connect(idUsuario: Int, token: String) {
        // Only the first call starts the socket. Later calls with the same user and token do
        // nothing.
        if (running.compareAndSet(false, true)) {
            this.idUsuario = idUsuario
            this.token = token
            attempt = 0
            openSocket()
        } else {
            // ya corriendo: si cambias de usuario/token, recicla
            if (this.idUsuario != idUsuario || this.token != token) {
                this.idUsuario = idUsuario
                this.token = token
                // The new socket is opened through doReconnect, so it waits the current backoff
                // delay, for example 1 s when attempt is 0.
                val anterior = ws
                ws = null
                try { anterior?.close(1000, "client_logout") } catch (_: Throwable) {}
                doReconnect()
            }
        }
    }

    fun close() {
        // running is cleared first so callbacks fired by closing the socket do not schedule a
        // reconnect. The scope is cancelled at the end, so cerrar discards this instance and the
        // next iniciar builds a fresh one.
        running.set(false)
        reconnectJob?.cancel(); reconnectJob = null
        try { ws?.close(1000, "client_logout") } catch (_: Throwable) {}
        ws = null
        scope.cancel()
    }

    private fun openSocket() {
        // The channel is derived from the user id, so a user change made by connect takes effect
        // on the next open.
        val canal = "tecnico:$idUsuario"
        // El token se lee al abrir cada conexión
        val url = baseUrl + "?canal=$canal&token=${token.orEmpty()}"
        val req = Request.Builder().url(url).build()
        ws = client.newWebSocket(req, listener)
    }

    private fun doReconnect() {
        if (!running.get()) return
        if (reconnectJob?.isActive == true) return
        // attempt 0 waits 1 s, 1 waits 2 s, and so on up to 5 waiting 30 s; getOrElse keeps 30 s
        // for 6 and above.
        val backoffSec = intArrayOf(1, 2, 4, 8, 16, 30)
        val i = attempt
        val delaySec = backoffSec.getOrElse(i) { 30 }.toLong()
        attempt++
        Log.d(TAG, "Reconnecting in ${delaySec}s (attempt $attempt)")
        reconnectJob = scope.launch {
            delay(delaySec * 1000)
            if (!running.get()) return@launch
            // If the job was cancelled during the delay, no socket is opened.
            if (isActive) openSocket()
        }
    }

    companion object {
        private const val TAG = "ApptecsWS"
        /** El cliente de la sesión en curso: se abre al haber sesión y se cierra al salir. */
        private var actual: WebSocketClient? = null

        /** Abre el canal del técnico con la sesión guardada; un evento de reportes refresca la lista, como el push. */
        @Synchronized fun iniciar(ctx: Context) {
            val app = ctx.applicationContext
            val ts = TokenStore(app)
            // An existing client is reused. A new one refreshes ReportesRepository, on its own IO
            // scope, for the two report events and ignores every other event and the payload.
            val cliente = actual ?: WebSocketClient { evento, _ ->
                if (evento == "reporte_asignado" || evento == "reporte_actualizado") {
                    CoroutineScope(Dispatchers.IO).launch { ReportesRepository(app).refresh() }
                }
            }.also { actual = it }
            // If the stored user id or token is null, this returns without connecting, and a
            // client created just now stays in actual unconnected.
            cliente.connect(ts.idUsuario ?: return, ts.token ?: return)
        }

        @Synchronized fun cerrar() {
            actual?.close()
            actual = null
        }
    }
}
