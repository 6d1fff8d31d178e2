/*
 * Keeps one reusable JSch SSH session to a device and runs commands on it over exec channels,
 * returning stdout and stderr as one string. conectar builds the client and opens the session on
 * Dispatchers.IO. exec holds the mutex for the whole call, reconnects if the session has dropped,
 * then polls the channel until it closes or the deadline passes. After close, the next exec opens
 * a fresh session.
 */
package com.vellanix.apptecs.data.antena

import com.jcraft.jsch.ChannelExec
import com.jcraft.jsch.JSch
import com.jcraft.jsch.JSchException
import com.jcraft.jsch.Session
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import javax.net.SocketFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Cliente SSH sobre JSch con un [com.jcraft.jsch.SocketFactory] inyectado.
 *
 * Contrato de concurrencia: UNA llamada SSH a la vez (lock interno). Toda llamada bloqueante va en
 * Dispatchers.IO, fuera del hilo principal.
 *
 * A los algoritmos predeterminados de JSch se añaden los legacy (kex SHA-1, ssh-rsa/ssh-dss, cifrados CBC)
 * para poder conectar con antenas antiguas.
 */
class SshCliente private constructor(
    private val factory: SocketFactory,
    val host: String,
    val port: Int,
    val usuario: String,
    private val clave: String,
) : Closeable {

    private var session: Session? = null
    private val lock = Mutex()

    /**
     * Builds and connects a new session and stores it only on success, so a failed attempt leaves
     * session unchanged.
     */
    private fun abrir() {
        val s = JSch().getSession(usuario, host, port).apply {
            setPassword(clave)
            setConfig("StrictHostKeyChecking", "no")
            setConfig("PreferredAuthentications", "password,keyboard-interactive")
            // Defaults stay first and legacy names are appended, so a server that supports a
            // modern algorithm still negotiates it.
            setConfig("kex", conLegacy(JSch.getConfig("kex"),
                "diffie-hellman-group14-sha1,diffie-hellman-group1-sha1"))
            setConfig("server_host_key", conLegacy(JSch.getConfig("server_host_key"), "ssh-rsa,ssh-dss"))
            setConfig("PubkeyAcceptedAlgorithms", conLegacy(JSch.getConfig("PubkeyAcceptedAlgorithms"), "ssh-rsa"))
            setConfig("cipher.s2c", conLegacy(JSch.getConfig("cipher.s2c"), "aes128-cbc,aes256-cbc,3des-cbc"))
            setConfig("cipher.c2s", conLegacy(JSch.getConfig("cipher.c2s"), "aes128-cbc,aes256-cbc,3des-cbc"))
            setSocketFactory(object : com.jcraft.jsch.SocketFactory {
                override fun createSocket(host: String, port: Int): Socket =
                    factory.createSocket().apply {
                        // Every SSH connection goes through the injected factory's socket,
                        // connected to the address from CpeDireccion.de within 5000 ms.
                        connect(CpeDireccion.de(host, port), 5000)
                    }
                override fun getInputStream(socket: Socket): InputStream = socket.getInputStream()
                override fun getOutputStream(socket: Socket): OutputStream = socket.getOutputStream()
            })
            setServerAliveInterval(10_000)
        }
        try {
            s.connect(8000)
        } catch (e: JSchException) {
            val m = e.message.orEmpty()
            // Auth failures are recognized only by JSch's message text and become
            // SshAuthException; any other JSchException is wrapped as IOException, keeping the
            // cause.
            if (m.contains("Auth fail", true) || m.contains("Auth cancel", true))
                throw SshAuthException("Usuario o clave incorrectos")
            throw IOException("SSH: $m", e)
        }
        session = s
    }

    fun isOpen(): Boolean = session?.isConnected == true

    /**
     * Ejecuta un comando remoto por un canal exec y devuelve salida + error. [stdin] se escribe al stdin
     * del canal.
     */
    suspend fun exec(cmd: String, stdin: String? = null, timeoutMs: Long = 20_000L): String =
        lock.withLock {
            withContext(Dispatchers.IO) {
                // A dropped session, or one cleared by close, is replaced before the command runs;
                // here an auth failure reaches the caller as a plain IOException with the same
                // message.
                if (session?.isConnected != true) {
                    runCatching { session?.disconnect() }
                    try {
                        abrir()
                    } catch (e: SshAuthException) {
                        throw IOException(e.message)
                    }
                }
                val s = session ?: throw IOException("Sin sesión SSH")
                val canal = try {
                    s.openChannel("exec") as ChannelExec
                } catch (e: JSchException) {
                    throw IOException("SSH: ${e.message}", e)
                }
                try {
                    canal.setCommand(cmd)
                    canal.setInputStream(if (stdin == null) null else ByteArrayInputStream(stdin.toByteArray(Charsets.UTF_8)))
                    val out = ByteArrayOutputStream()
                    // Stderr goes into the same buffer as stdout, and the true flag keeps JSch
                    // from closing that buffer.
                    canal.setErrStream(out, true)
                    val input = canal.getInputStream()
                    canal.connect(5000)
                    val buf = ByteArray(8192)
                    // Se sondea con available() (no bloqueante) + isClosed() en lugar de un read() bloqueante,
                    // para no quedar colgado cuando el comando ya terminó.
                    val fin = System.currentTimeMillis() + timeoutMs
                    // Each pass drains buffered bytes first; while the channel is open it checks
                    // the deadline and the session, then sleeps 50 ms. After close it loops again
                    // until nothing remains, so a command that prints and exits at once still has
                    // its output read.
                    while (true) {
                        if (input.available() > 0) {
                            val n = input.read(buf)
                            if (n >= 0) { out.write(buf, 0, n); continue }
                        }
                        if (!canal.isClosed) {
                            // With the default 20 000 ms, an open channel is abandoned 20 s after
                            // the loop starts.
                            if (System.currentTimeMillis() > fin) throw IOException("La antena tardó demasiado en responder")
                            if (!s.isConnected) throw IOException("Se perdió la sesión SSH")
                            Thread.sleep(50)
                            continue
                        }
                        if (input.available() <= 0) break
                    }
                    out.toString(Charsets.UTF_8.name())
                } catch (e: JSchException) {
                    throw IOException("SSH: ${e.message}", e)
                } finally {
                    // Runs on success, timeout or error; only the channel is closed, and the
                    // session stays for the next exec.
                    runCatching { canal.disconnect() }
                }
            }
        }

    /**
     * Disconnect errors are ignored; a null session makes the next exec reconnect instead of
     * failing.
     */
    override fun close() {
        runCatching { session?.disconnect() }
        session = null
    }

    companion object {
        /** Abre y autentica una sesión SSH sobre el [factory] provisto. */
        suspend fun conectar(factory: SocketFactory, host: String, port: Int, usuario: String, clave: String): SshCliente =
            withContext(Dispatchers.IO) {
                // Calls abrir directly, so here a wrong password surfaces as SshAuthException.
                SshCliente(factory, host, port, usuario, clave).also { it.abrir() }
            }

        /** Añade los algoritmos legacy [extra] detrás de los predeterminados [base] de JSch. */
        private fun conLegacy(base: String?, extra: String): String =
            listOfNotNull(base?.takeIf { it.isNotBlank() }, extra).joinToString(",")
    }
}
