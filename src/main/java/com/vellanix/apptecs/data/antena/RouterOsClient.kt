/*
 * Speaks the RouterOS API binary protocol over one socket. connect opens the socket to the address
 * CpeDireccion chooses, and login must run next. After that, each call to command writes one
 * sentence and then reads reply sentences until `!done`. Calls are serialized by a mutex, because
 * replies are read inline and overlapping calls would interleave words on the stream. Blocking I/O
 * always runs on Dispatchers.IO.
 */
package com.vellanix.apptecs.data.antena

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.Closeable
import java.io.EOFException
import java.io.IOException
import java.net.Socket
import javax.net.SocketFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Cliente de la API de RouterOS (TCP 8728). Cada palabra va precedida de su largo (1 a 5 bytes);
 * una frase es una lista de palabras que termina en una palabra vacía. La antena contesta con
 * frases `!re` (una fila cada una), `!trap` (error, → [RosTrapException]) y `!done` (fin, a veces
 * con `=ret=`). Una orden a la vez; la red siempre en Dispatchers.IO.
 */
class RouterOsClient private constructor(private val socket: Socket) : Closeable {

    /** Respuesta de una orden: las filas `!re` y los atributos del `!done`. */
    class Respuesta(val rows: List<Map<String, String>>, val done: Map<String, String>)

    private val entrada = BufferedInputStream(socket.getInputStream())
    private val salida = BufferedOutputStream(socket.getOutputStream())
    /**
     * Held for a whole request and reply, so two coroutines sharing a client never read each
     * other's replies.
     */
    private val lock = Mutex()

    /** Inicia sesión (`/login`, RouterOS 6.43+); credenciales rechazadas → [RosTrapException]. */
    suspend fun login(usuario: String, clave: String) {
        /**
         * Uses a 10 s read timeout instead of the 20 s default for other commands.
         */
        command("/login", arrayOf("=name=$usuario", "=password=$clave"), 10_000)
    }

    /** `ruta/print` con consultas (`?k=v`) y atributos (`=.proplist=...`); devuelve las filas. */
    suspend fun print(ruta: String, args: Array<String> = emptyArray()): List<Map<String, String>> =
        command("$ruta/print", args).rows

    /** Manda la orden y junta las filas hasta el `!done`; [onRow] recibe cada fila al llegar. */
    suspend fun command(
        ruta: String, args: Array<String> = emptyArray(), timeoutMs: Int = 20_000,
        onRow: ((Map<String, String>) -> Unit)? = null,
    ): Respuesta = lock.withLock { withContext(Dispatchers.IO) { orden(ruta, args, timeoutMs, onRow) } }

    private fun orden(ruta: String, args: Array<String>, timeoutMs: Int, onRow: ((Map<String, String>) -> Unit)?): Respuesta {
        // The timeout applies to each blocking read of this order, not to the order as a whole.
        socket.soTimeout = timeoutMs
        (listOf(ruta) + args + "").forEach { escribirPalabra(it) }
        salida.flush()
        val filas = ArrayList<Map<String, String>>()
        var trap: String? = null
        while (true) {
            // Reads words until the empty terminator, so one iteration consumes exactly one reply
            // sentence. An empty sentence has no first word and matches no branch.
            val frase = generateSequence { leerPalabra().takeIf { it.isNotEmpty() } }.toList()
            // "=clave=valor": la clave va hasta el segundo '='; el valor puede traer más '='.
            val attrs = frase.drop(1).filter { it.startsWith("=") }
                .associate { it.substring(1).substringBefore('=') to it.substring(1).substringAfter('=', "") }
            // Reply types other than these four are ignored, and the loop reads on. Only the first
            // `!trap` message is kept. `!fatal` throws at once without waiting for `!done`.
            when (frase.firstOrNull()) {
                "!re" -> { filas += attrs; onRow?.invoke(attrs) }
                // Tras un !trap la antena igual cierra con !done: se espera para no desalinear la siguiente orden.
                "!trap" -> trap = trap ?: attrs["message"] ?: "Error de RouterOS"
                "!fatal" -> throw IOException("RouterOS: ${frase.drop(1).joinToString(" ")}")
                "!done" -> { trap?.let { throw RosTrapException(it) }; return Respuesta(filas, attrs) }
            }
        }
    }

    /**
     * Length prefix: for a 200-byte word, 200 ≥ 0x80 but < 0x4000, so 200 or 0x8000 = 0x80C8 is
     * written as the two bytes 0x80 0xC8.
     */
    private fun escribirPalabra(p: String) {
        val b = p.toByteArray(Charsets.UTF_8)
        val n = b.size
        val largo = when {
            n < 0x80 -> byteArrayOf(n.toByte())
            n < 0x4000 -> bytes(n or 0x8000, 2)
            n < 0x200000 -> bytes(n or 0xC00000, 3)
            // `-0x20000000` is 0xE0000000 as an Int, so the 4-byte form starts with the 111 tag
            // bits.
            n < 0x10000000 -> bytes(n or -0x20000000, 4)
            else -> byteArrayOf(0xF0.toByte()) + bytes(n, 4)
        }
        salida.write(largo); salida.write(b)
    }

    /**
     * Takes the low n bytes of v, most significant first: bytes(0x80C8, 2) gives 0x80, 0xC8.
     */
    private fun bytes(v: Int, n: Int) = ByteArray(n) { i -> (v ushr (8 * (n - 1 - i))).toByte() }

    /**
     * Reverses escribirPalabra. For first byte 0x80, (0x80 and 0x3F) shl 8 is 0, and ORing the
     * next byte 0xC8 gives back 200.
     */
    private fun leerPalabra(): String {
        val c = leerByte()
        // Los bits altos del primer byte dicen cuántos bytes más trae el largo.
        val n = when {
            (c and 0x80) == 0 -> c
            (c and 0xC0) == 0x80 -> ((c and 0x3F) shl 8) or leerByte()
            (c and 0xE0) == 0xC0 -> ((c and 0x1F) shl 16) or (leerByte() shl 8) or leerByte()
            (c and 0xF0) == 0xE0 -> ((c and 0x0F) shl 24) or (leerByte() shl 16) or (leerByte() shl 8) or leerByte()
            else -> (leerByte() shl 24) or (leerByte() shl 16) or (leerByte() shl 8) or leerByte()
        }
        val b = ByteArray(n)
        var i = 0
        // read can return fewer bytes than asked, so the loop continues until all n bytes are in.
        // End of stream mid-word throws EOFException.
        while (i < n) { val r = entrada.read(b, i, n - i); if (r < 0) throw EOFException("La antena cerró la conexión"); i += r }
        return String(b, Charsets.UTF_8)
    }

    private fun leerByte(): Int = entrada.read().also { if (it < 0) throw EOFException("La antena cerró la conexión") }

    /**
     * Exceptions from closing are discarded, so close never throws.
     */
    override fun close() { runCatching { socket.close() } }

    companion object {
        const val PUERTO = 8728

        /** Abre el socket por [factory] hacia la API de la antena en [ip]; falta [login]. */
        fun connect(factory: SocketFactory, ip: String): RouterOsClient =
            RouterOsClient(factory.createSocket().apply { connect(CpeDireccion.de(ip, PUERTO), 5000) })
    }
}
