// Reemplazo del backend PHP (apptecs/api/*.php), que no se puede tener aquí: servidor HTTP del
// JDK en 127.0.0.1, estado en memoria sembrado desde backend/semilla.json. Cada endpoint calcula
// su respuesta con ese estado y la petición. Lo usan las pruebas y el comando de arranque.
package backend

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import kotlin.random.Random

class StubBackend(semilla: String = recurso("backend/semilla.json")) : AutoCloseable {

    class Tecnico(val id: Int, val usuario: String, var password: String, val nombre: String, val activo: Boolean,
                  var canal: String? = null)
    private class Sesion(val idUsuario: Int, var vence: Long, var revocada: Boolean = false)
    class Peticion(val metodo: String, val query: Map<String, String>, val cuerpo: String, val token: String?) {
        /** Campos del cuerpo: JSON o formulario. */
        val campos: Map<String, Any?> by lazy {
            if (cuerpo.trimStart().startsWith("{")) json.adapter<Map<String, Any?>>(MAPA).fromJson(cuerpo).orEmpty()
            else decodificar(cuerpo)
        }
        fun texto(k: String) = (campos[k] ?: query[k])?.toString()
    }
    class Respuesta(val codigo: Int, val cuerpo: Any?)
    private class Falla(val codigo: Int, val error: String) : Exception(error)

    private val datos: Map<String, Any?> = json.adapter<Map<String, Any?>>(MAPA).fromJson(semilla)!!
    @Suppress("UNCHECKED_CAST")
    val ajustes: MutableMap<String, Any?> = (datos["ajustes"] as Map<String, Any?>).toMutableMap()
    @Suppress("UNCHECKED_CAST")
    val tecnicos: List<Tecnico> = (datos["tecnicos"] as List<Map<String, Any?>>).map {
        Tecnico((it["id"] as Double).toInt(), it["usuario"] as String, it["password"] as String,
            it["nombre"] as String, it["activo"] != false, it["canal"] as String?)
    }
    /** Reportes asignados; cada uno lleva `id_tecnico`, el técnico al que se le asignó. */
    @Suppress("UNCHECKED_CAST")
    val reportes: MutableList<Map<String, Any?>> = (datos["reportes"] as List<Map<String, Any?>>).toMutableList()
    private val sesiones = mutableMapOf<String, Sesion>()
    private val codigos = mutableMapOf<String, String>()
    private val resets = mutableMapOf<String, String>()
    /** Endpoints por nombre de archivo (lo que sigue a apptecs/api/). */
    private val endpoints = mutableMapOf<String, (Peticion) -> Respuesta>()
    /** Versiones publicadas por canal ("" es el general) y los APK que sirven. */
    private val versiones = mutableMapOf<String, Map<String, Any?>>()
    private val apks = mutableMapOf<String, ByteArray>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        endpoints["login.php"] = ::login
        endpoints["recover_request.php"] = ::recoverRequest
        endpoints["recover_verify.php"] = ::recoverVerify
        endpoints["recover_set.php"] = ::recoverSet
        endpoints["ui.php"] = { p -> tecnico(p); Respuesta(200, mapOf("etapa1" to ajustes["etapa1"], "mapa_red" to ajustes["mapa_red"])) }
        endpoints["update_canal.php"] = { p -> Respuesta(200, mapOf("canal" to tecnico(p).canal)) }
        endpoints["apk/version.json"] = { version("") }
        endpoints["apk/prueba/version.json"] = { version("prueba") }
        endpoints["fcm_subscribe.php"] = ::fcmSubscribe
        endpoints["responder_proximidad.php"] = ::responderProximidad
        endpoints["app_cierre.php"] = { p -> tecnico(p); cierres += p.cuerpo; Respuesta(200, mapOf("ok" to true)) }
        // Cada técnico ve solo los suyos, como arreglo plano.
        endpoints["reportes.php"] = { p -> val t = tecnico(p); Respuesta(200, reportes.filter { (it["id_tecnico"] as Double).toInt() == t.id }) }
        endpoints["antena.php"] = ::antena
        endpoints["servicio_info.php"] = ::servicioInfo
        endpoints["monitor.php"] = ::monitor
        server.createContext("/") { atender(it) }
        server.start()
        publicarVersion("", (ajustes["version_publicada"] as Double).toInt())
    }

    override fun close() = server.stop(0)

    /** El código de 6 dígitos que se "mandó por WhatsApp" a [usuario]. */
    @Synchronized fun codigoEnviado(usuario: String): String? = codigos[usuario]

    /** Caduca todas las sesiones de [usuario], como si hubiera pasado su vigencia. */
    @Synchronized fun caducarSesiones(usuario: String) {
        val id = tecnicos.first { it.usuario == usuario }.id
        sesiones.values.filter { it.idUsuario == id }.forEach { it.vence = 0 }
    }


    /** Publica la versión [codigo] en [canal]; con [shaErroneo] el sha256 anunciado no es el del archivo. */
    @Synchronized fun publicarVersion(canal: String, codigo: Int, minimo: Int? = null, shaErroneo: Boolean = false) {
        val bytes = "APK apptecs $codigo".toByteArray()
        val ruta = "apk/apptecs-$codigo.apk"
        apks[ruta] = bytes
        val sha = java.security.MessageDigest.getInstance("SHA-256").digest(if (shaErroneo) byteArrayOf(0) else bytes)
        versiones[canal] = mapOf("version_code" to codigo, "version_name" to "1.0.$codigo", "channel" to canal,
            "url" to url + ruta, "sha256" to sha.joinToString("") { "%02x".format(it) },
            "size_bytes" to bytes.size, "min_required" to minimo, "release_notes" to "Mejoras de la versión $codigo")
    }

    /** Cuántas veces se consultó una versión publicada. */
    var versionesConsultadas = 0

    private fun version(canal: String): Respuesta {
        versionesConsultadas++
        return Respuesta(200, versiones[canal] ?: throw Falla(404, "not_found"))
    }

    @Synchronized private fun atender(ex: HttpExchange) {
        val r = try {
            val nombre = ex.requestURI.path.removePrefix("/").removePrefix("apptecs/api/")
            val canal = Regex("apk/version-(.+)\\.json").matchEntire(nombre)?.groupValues?.get(1)
            val fn = endpoints[nombre] ?: canal?.let { c -> { _: Peticion -> version(c) } }
                ?: apks[nombre]?.let { bytes -> { _: Peticion -> Respuesta(200, bytes) } }
                ?: throw Falla(404, "not_found")
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
            fn(Peticion(ex.requestMethod, decodificar(ex.requestURI.rawQuery ?: ""),
                ex.requestBody.readBytes().toString(Charsets.UTF_8), token))
        } catch (f: Falla) {
            Respuesta(f.codigo, mapOf("ok" to false, "error" to f.error))
        }
        val bytes = r.cuerpo as? ByteArray ?: json.adapter(Any::class.java).toJson(r.cuerpo).toByteArray()
        ex.responseHeaders.add("Content-Type", if (r.cuerpo is ByteArray) "application/vnd.android.package-archive" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(r.codigo, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** El técnico dueño del token; 401 con el motivo si no hay sesión válida. */
    private fun tecnico(p: Peticion): Tecnico {
        val s = sesiones[p.token ?: throw Falla(401, "no_token")] ?: throw Falla(401, "invalid_token")
        if (s.revocada) throw Falla(401, "session_revoked")
        if (s.vence < System.currentTimeMillis()) throw Falla(401, "token_expired")
        return tecnicos.first { it.id == s.idUsuario }
    }

    /** Un login nuevo revoca las sesiones anteriores del mismo técnico (otro equipo). */
    @Synchronized fun iniciarSesion(usuario: String?, password: String?): String {
        val t = tecnicos.firstOrNull { it.usuario == usuario && it.password == password }
            ?: throw Falla(401, "Usuario o contraseña incorrectos")
        if (!t.activo) throw Falla(403, "Usuario inactivo")
        sesiones.values.filter { it.idUsuario == t.id }.forEach { it.revocada = true }
        val token = UUID.randomUUID().toString()
        val minutos = (ajustes["token_minutos"] as Double).toLong()
        sesiones[token] = Sesion(t.id, System.currentTimeMillis() + minutos * 60_000)
        return token
    }

    private fun login(p: Peticion): Respuesta {
        val token = iniciarSesion(p.texto("user"), p.texto("pass"))
        val t = tecnicos.first { it.id == sesiones.getValue(token).idUsuario }
        return Respuesta(200, mapOf("token" to token, "id_usuario" to t.id, "nombre" to t.nombre,
            "permisos" to 1, "expires" to null))
    }

    private fun recoverRequest(p: Peticion): Respuesta {
        val u = p.texto("user")?.trim() ?: throw Falla(400, "Usuario requerido")
        if (tecnicos.any { it.usuario == u }) codigos[u] = "%06d".format(Random.nextInt(1_000_000))
        return Respuesta(200, mapOf("ok" to true, "msg" to null))
    }

    private fun recoverVerify(p: Peticion): Respuesta {
        val u = p.texto("user")
        if (u == null || codigos[u] == null || codigos[u] != p.texto("codigo")) throw Falla(400, "Código incorrecto")
        codigos.remove(u)
        val reset = UUID.randomUUID().toString()
        resets[reset] = u
        return Respuesta(200, mapOf("ok" to true, "reset_token" to reset, "expires_in" to 600))
    }

    private fun recoverSet(p: Peticion): Respuesta {
        val u = resets.remove(p.texto("reset_token") ?: "") ?: throw Falla(400, "Token de recuperación inválido")
        val pass = p.texto("password").orEmpty()
        if (pass.length < 8) throw Falla(400, "Mínimo 8 caracteres")
        tecnicos.first { it.usuario == u }.password = pass
        return Respuesta(200, mapOf("ok" to true, "msg" to "Contraseña actualizada"))
    }

    /** Token push de cada técnico, respuestas de proximidad y reportes de cierre recibidos. */
    val tokensFcm = mutableMapOf<Int, String>()
    val respuestasProximidad = mutableListOf<Pair<Int, String>>()
    val cierres = mutableListOf<String>()

    private fun fcmSubscribe(p: Peticion): Respuesta {
        val t = tecnico(p)
        tokensFcm[t.id] = p.texto("token") ?: throw Falla(400, "token requerido")
        return Respuesta(200, mapOf("ok" to true, "msg" to null))
    }

    private fun responderProximidad(p: Peticion): Respuesta {
        tecnico(p)
        val id = (p.campos["id_reporte"] as? Double)?.toInt() ?: throw Falla(400, "id_reporte requerido")
        val r = p.texto("respuesta") ?: throw Falla(400, "respuesta requerida")
        respuestasProximidad += id to r
        return Respuesta(200, mapOf("ok" to true, "respuesta" to r))
    }

    // ── antena.php: catálogo, credenciales de CPE, servicio, survey y eventos ─────────────────
    @Suppress("UNCHECKED_CAST") val antenaSemilla = datos["antena"] as Map<String, Any?>
    @Suppress("UNCHECKED_CAST") val sectores = antenaSemilla["sectores"] as List<Map<String, Any?>>
    @Suppress("UNCHECKED_CAST") private val servicios = antenaSemilla["servicios"] as List<Map<String, Any?>>
    /** Lo que mandaron los técnicos, con su id_tecnico. */
    val surveys = mutableListOf<Map<String, Any?>>()
    val eventos = mutableListOf<Map<String, Any?>>()

    private fun antena(p: Peticion): Respuesta {
        val t = tecnico(p)
        fun num(v: Any?) = (v as? Number)?.toInt() ?: v?.toString()?.toIntOrNull()
        if (p.metodo == "POST" && p.query["op"] in setOf("survey", "evento")) {
            val registro = p.campos + ("id_tecnico" to t.id)
            if (p.query["op"] == "evento") {
                if (p.texto("accion").isNullOrBlank() || p.texto("resultado").isNullOrBlank()) throw Falla(400, "accion y resultado requeridos")
                eventos += registro
                return Respuesta(200, mapOf("ok" to true, "id" to eventos.size))
            }
            @Suppress("UNCHECKED_CAST") val puntos = p.campos["puntos"] as? List<Map<String, Any?>>
            if (p.campos["lat"] !is Number || p.campos["lon"] !is Number || puntos.isNullOrEmpty()) throw Falla(400, "lat, lon y puntos requeridos")
            // Cada punto se liga a su sector por id_sector o, si no lo trae, por la MAC del AP.
            val ligados = puntos.mapNotNull { pt -> sectores.firstOrNull { s -> num(s["id"]) == num(pt["id_sector"]) ||
                (s["ap_mac"] as String).equals(pt["mac"] as? String, ignoreCase = true) }?.let { num(it["id"]) } }
            surveys += registro + ("sectores" to ligados)
            return Respuesta(200, mapOf("ok" to true, "id" to surveys.size, "puntos" to puntos.size, "sectores" to ligados.distinct()))
        }
        return when (p.query["op"]) {
            "cred" -> Respuesta(200, mapOf("ok" to true) + antenaSemilla.filterKeys { it in setOf("creds", "creds_ubnt", "psk", "vigencia_dias") })
            "catalogo" -> Respuesta(200, mapOf("ok" to true, "version" to "%08x".format(sectores.hashCode()),
                "generado" to java.time.Instant.now().toString(), "scan_list" to antenaSemilla["scan_list"],
                "modelos_cpe" to antenaSemilla["modelos_cpe"],
                "sectores" to sectores.map { s -> s + ("clientes" to servicios.count { num(it["id_sector"]) == num(s["id"]) }) }))
            "servicio" -> {
                val sv = servicios.firstOrNull { num(it["id_servicio"]) == num(p.query["id_servicio"]) } ?: throw Falla(404, "Servicio no encontrado")
                val sector = sectores.first { num(it["id"]) == num(sv["id_sector"]) }
                // La última lectura de su sector en un survey de este servicio da la señal actual.
                @Suppress("UNCHECKED_CAST") val lectura = surveys.lastOrNull { num(it["id_servicio"]) == num(sv["id_servicio"]) && num(sector["id"]) in (it["sectores"] as List<Int>) }
                @Suppress("UNCHECKED_CAST") val senal = (lectura?.get("puntos") as? List<Map<String, Any?>>)
                    ?.firstOrNull { (sector["ap_mac"] as String).equals(it["mac"] as? String, true) || num(it["id_sector"]) == num(sector["id"]) }?.get("signal")
                Respuesta(200, sv.filterKeys { it != "id_sector" } + mapOf("ok" to true, "sector_actual" to mapOf(
                    "id_sector" to sector["id"], "ap_nombre" to sector["ap_nombre"], "ap_ip" to sector["ap_ip"],
                    "signal_dbm" to senal, "ccq" to null, "fecha" to (lectura?.get("ts") as? Number)?.let { java.time.Instant.ofEpochMilli(it.toLong()).toString() })))
            }
            else -> throw Falla(400, "op inválida")
        }
    }

    // ── servicio_info.php y monitor.php: equipos del servicio y las lecturas de cada MAC ──────
    @Suppress("UNCHECKED_CAST") private val monitorSemilla = datos["monitor"] as Map<String, Any?>
    @Suppress("UNCHECKED_CAST") private val serviciosInfo = monitorSemilla["servicios"] as List<Map<String, Any?>>
    @Suppress("UNCHECKED_CAST") private val lecturas = monitorSemilla["lecturas"] as Map<String, Map<String, Any?>>
    /** Con true, monitor.php responde 503 (el equipo no contesta) hasta que se apague. */
    var monitorCaido = false

    private fun servicioDe(p: Peticion): Map<String, Any?> {
        tecnico(p)
        val id = p.texto("id_servicio")?.toIntOrNull() ?: throw Falla(400, "id_servicio requerido")
        return serviciosInfo.firstOrNull { (it["id"] as Double).toInt() == id } ?: throw Falla(404, "Servicio no encontrado")
    }

    private fun servicioInfo(p: Peticion): Respuesta {
        val sv = servicioDe(p)
        return Respuesta(200, mapOf("servicio" to sv.filterKeys { it != "equipos" }, "equipos" to sv["equipos"], "pagos_hoy" to emptyList<Any>()))
    }

    /** La lectura del equipo del servicio (el de monitoreo o, si no, el CPE) según su MAC. */
    private fun monitor(p: Peticion): Respuesta {
        val sv = servicioDe(p)
        if (monitorCaido) throw Falla(503, "equipo_sin_respuesta")
        @Suppress("UNCHECKED_CAST") val equipos = sv["equipos"] as List<Map<String, Any?>>
        val eq = equipos.firstOrNull { it["monitor"] == true } ?: equipos.firstOrNull { it["es_cpe"] == true }
        val lectura = lecturas[eq?.get("mac") as? String].orEmpty()
        return Respuesta(200, mapOf("ok" to true, "id_servicio" to sv["id"],
            "tecnologia" to if (sv["fibra"] == true) "fibra" else "rf") + lectura)
    }

    companion object {
        private val json = Moshi.Builder().build()
        private val MAPA = Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)

        fun recurso(nombre: String): String =
            StubBackend::class.java.classLoader!!.getResource(nombre)!!.readText()

        private fun decodificar(s: String): Map<String, String> = s.split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
    }
}
