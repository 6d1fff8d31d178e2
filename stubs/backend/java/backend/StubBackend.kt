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
    class Peticion(val metodo: String, val query: Map<String, String>, val cuerpo: String, val token: String?,
                   val ip: String = "", val idem: String? = null) {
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
        diag()
        // Acciones de la cola offline sin endpoint propio todavía (ver accionEnCola).
        listOf("comentarios.php", "evidencia.php", "firma.php", "mi_telefono.php", "solicitar_corte.php", "pagos_clip.php", "cambiar_nap.php",
            "guardar_ruta_fo.php", "corregir_ubicacion.php", "caja_fotos.php", "cambiar_equipo.php").forEach { a -> endpoints.putIfAbsent(a) { p -> accionEnCola(a, p) } }
        detalleEndpoints.forEach { (n, f) -> endpoints[n] = f }
        endpoints["mi_caja.php"] = { p -> Respuesta(200, caja(tecnico(p))) }
        endpoints["solicitar_corte.php"] = ::solicitarCorte
        endpoints["mi_telefono.php"] = ::miTelefono
        endpoints["vehiculo.php"] = ::vehiculo
        endpoints["mis_recursos.php"] = ::misRecursos
        endpoints["mi_dia.php"] = ::miDia
        endpoints["mi_kit.php"] = { p -> val t = tecnico(p); val k = perfil(t)["kits"] as List<*>; Respuesta(200, mapOf("con_kit" to k.isNotEmpty(), "tecnico" to t.nombre, "kits" to k)) }
        endpoints["incidencias.php"] = ::incidencias
        endpoints["radar.php"] = ::radar
        endpoints["radar_detalle.php"] = ::radarDetalle
        endpoints["radar_solicitar_baja.php"] = ::radarSolicitarBaja
        endpoints["recuperar_equipo.php"] = ::recuperarEquipo
        endpoints["pagos_clip.php"] = ::pagosClip
        // Los servicios con lecturas (clave monitor) responden con ellas; los demás, con los del detalle.
        for (n in listOf("servicio_info.php", "monitor.php")) {
            val delDetalle = endpoints.getValue(n)
            endpoints[n] = { p -> if (esDeMonitor(p)) (if (n == "monitor.php") monitorLectura(p) else servicioInfoMonitor(p)) else delDetalle(p) }
        }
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
                ex.requestBody.readBytes().toString(Charsets.UTF_8), token, ex.remoteAddress.address.hostAddress,
                ex.requestHeaders.getFirst("X-Idempotency-Key")))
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
            "cred" -> Respuesta(200, mapOf("ok" to true) + antenaSemilla.filterKeys { it in setOf("creds", "creds_ubnt", "psk", "vigencia_dias") } + ("plantillas_ubnt" to datos["antena_plantillas"]))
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

    // --- Diagnóstico: config, detección del cliente, tier 2 y el speedtest (bytes reales) ---
    @Suppress("UNCHECKED_CAST") private val diagSemilla = datos["diag"] as Map<String, Any?>
    /** Lo que devuelve diag_config.php; las pruebas cambian sus hosts para simular destinos caídos. */
    @Suppress("UNCHECKED_CAST") val diagConfig: MutableMap<String, Any?> = (diagSemilla["config"] as Map<String, Any?>).toMutableMap()
    @Suppress("UNCHECKED_CAST") private val diagClientes = diagSemilla["clientes"] as List<Map<String, Any?>>
    /** Bytes recibidos por upload.php. */
    var bytesSubidos = 0L

    private fun diag() {
        // El "getIP" del speedtest: texto plano con la dirección de quien llama.
        endpoints["getIP.php"] = { p -> Respuesta(200, p.ip.toByteArray()) }
        // Las apps de la prueba de puertos se prueban contra este mismo servidor.
        endpoints["diag_config.php"] = { p -> tecnico(p); Respuesta(200, mapOf("ok" to true, "config" to diagConfig +
            ("app_reachability_targets" to listOf(mapOf("name" to "Servidor", "host" to "127.0.0.1", "port" to server.address.port))))) }
        endpoints["diag_detect.php"] = ::diagDetect
        endpoints["diagnostico.php"] = { p ->
            tecnico(p)
            val c = diagClientes.firstOrNull { (it["id_servicio"] as Double).toInt().toString() == p.query["id_servicio"] } ?: throw Falla(404, "Servicio no encontrado")
            Respuesta(200, mapOf("ok" to true, "id_servicio" to c["id_servicio"], "tecnologia" to c["tecnologia"]) + (c["tier2"] as Map<*, *>).mapKeys { it.key.toString() })
        }
        endpoints[""] = { Respuesta(200, mapOf("ok" to true)) }
        endpoints["download.php"] = { p -> Respuesta(200, ByteArray(p.query["bytes"]?.toIntOrNull()?.coerceIn(0, 10_000_000) ?: 0)) }
        endpoints["upload.php"] = { p -> bytesSubidos += p.cuerpo.length; Respuesta(200, mapOf("ok" to true, "bytes" to p.cuerpo.length)) }
    }

    /** El servicio del cliente por la IP pública o por su número de servicio. */
    private fun diagDetect(p: Peticion): Respuesta {
        tecnico(p)
        val c = diagClientes.firstOrNull { (p.query["ip"] != null && it["ip"] == p.query["ip"]) ||
            (p.query["no_servicio"] != null && it["no_servicio"] == p.query["no_servicio"]) }
            ?: return Respuesta(200, mapOf("ok" to false, "razon" to "sin_cliente", "msg" to "La IP no es de ningún cliente", "ip_detectada" to p.query["ip"]))
        return Respuesta(200, c.filterKeys { it != "tier2" && it != "ip" } + mapOf("ok" to true, "ip_detectada" to c["ip"]))
    }

    /** Acciones de la cola aplicadas: endpoint, clave de idempotencia y cuerpo, una vez por clave. */
    class Aplicada(val endpoint: String, val idem: String?, val cuerpo: String)
    val aplicadas = mutableListOf<Aplicada>()

    /**
     * Endpoints que la app manda también por la cola offline (SyncWorker): la misma clave
     * X-Idempotency-Key dos veces se aplica una sola vez y la repetición recibe la misma respuesta.
     */
    private fun accionEnCola(archivo: String, p: Peticion): Respuesta {
        tecnico(p)
        if (p.metodo != "POST") throw Falla(405, "method_not_allowed")
        val previa = aplicadas.indexOfFirst { p.idem != null && it.idem == p.idem && it.endpoint == archivo }
        if (previa < 0 && archivo == "mi_telefono.php" &&
            p.texto("telefono").orEmpty().filter(Char::isDigit).length != 10) throw Falla(400, "Teléfono inválido")
        val n = if (previa >= 0) previa + 1 else { aplicadas += Aplicada(archivo, p.idem, p.cuerpo); aplicadas.size }
        // Los campos que la app lee de cada respuesta.
        return Respuesta(200, mapOf("ok" to true) + when (archivo) {
            "comentarios.php" -> mapOf("id_comentario" to n, "archivo" to null)
            "evidencia.php", "firma.php" -> mapOf("url" to "uploads/${archivo.removeSuffix(".php")}_$n.jpg")
            "mi_telefono.php" -> mapOf("telefono" to p.texto("telefono"), "sin_cambios" to false)
            "solicitar_corte.php" -> mapOf("id_corte" to n, "folio" to "C-$n")
            "pagos_clip.php" -> mapOf("id_pago" to n)
            else -> mapOf("id" to n)
        })
    }

    // ── Detalle del reporte: servicio, acciones de ruta, llamadas y equipos ───────────────────
    @Suppress("UNCHECKED_CAST") private val detalleSemilla = datos["detalle"] as Map<String, Any?>
    @Suppress("UNCHECKED_CAST") private val serviciosInfo = (detalleSemilla["servicios"] as List<Map<String, Any?>>)
        .associateBy { (it["id_servicio"] as Number).toInt() }.mapValues { it.value.toMutableMap() }
    @Suppress("UNCHECKED_CAST") private val prestamos = (detalleSemilla["prestamos"] as List<Map<String, Any?>>).toMutableList()
    /** Lo recibido: llegadas (con validación GPS), despegues, llamadas pedidas, etiquetas y asignaciones. */
    val llegadas = mutableListOf<Map<String, Any?>>()
    val despegues = mutableListOf<Map<String, Any?>>()
    val llamadas = mutableListOf<Pair<Int, String>>()
    val etiquetas = mutableMapOf<Int, Int>()
    val asignaciones = mutableListOf<Pair<Int, Int>>()

    private val detalleEndpoints: Map<String, (Peticion) -> Respuesta> get() = mapOf(
        "servicio_info.php" to ::servicioInfo, "iniciar_ruta.php" to ::iniciarRuta, "llegue.php" to ::llegue,
        "despegar.php" to ::despegar, "llamar_cliente_bridge.php" to { p -> llamar(p, "bridge") },
        "llamar_cliente_audio.php" to { p -> llamar(p, p.texto("tipo_audio") ?: throw Falla(400, "tipo_audio requerido")) },
        "monitor.php" to ::monitor, "mis_prestamos.php" to ::misPrestamos, "asignar_equipo.php" to ::asignarEquipo,
        "set_etiqueta.php" to ::setEtiqueta, "pasos.php" to ::pasos,
    )

    private fun ahora() = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))

    /** El reporte [id] del técnico de la petición; 403 si es de otro. */
    private fun reporteDe(p: Peticion, id: Int?): Map<String, Any?> {
        val t = tecnico(p)
        val r = reportes.firstOrNull { (it["id"] as Number).toInt() == id } ?: throw Falla(404, "Reporte no encontrado")
        if ((r["id_tecnico"] as Number).toInt() != t.id) throw Falla(403, "Reporte no asignado")
        return r
    }
    private fun idReporte(p: Peticion) = p.texto("id_reporte")?.toDoubleOrNull()?.toInt()
    private fun cambiarReporte(r: Map<String, Any?>, vararg cambios: Pair<String, Any?>) {
        reportes[reportes.indexOf(r)] = r + cambios
    }
    private fun servicioDe(p: Peticion, id: Int?): MutableMap<String, Any?> {
        val t = tecnico(p)
        if (reportes.none { (it["id_servicio"] as Number).toInt() == id && (it["id_tecnico"] as Number).toInt() == t.id }) throw Falla(403, "Servicio no asignado a ti")
        return serviciosInfo[id] ?: throw Falla(404, "Servicio no encontrado")
    }

    private fun servicioInfo(p: Peticion): Respuesta {
        val id = p.texto("id_servicio")?.toIntOrNull()
        val s = servicioDe(p, id)
        val r = reportes.first { (it["id_servicio"] as Number).toInt() == id }
        return Respuesta(200, mapOf("servicio" to s.filterKeys { it != "equipos" && it != "id_servicio" } + mapOf("id" to id,
            "no_servicio" to r["no_servicio"], "cliente" to r["cliente"], "direccion" to r["direccion"], "plan" to r["plan"]),
            "equipos" to s["equipos"], "pagos_hoy" to emptyList<Any>()))
    }

    private fun iniciarRuta(p: Peticion): Respuesta {
        val r = reporteDe(p, idReporte(p))
        val ya = r["fecha_en_ruta"] != null
        if (!ya) cambiarReporte(r, "fecha_en_ruta" to ahora())
        return Respuesta(200, mapOf("ok" to true, "fecha_en_ruta" to (r["fecha_en_ruta"] ?: ahora()), "eta_minutos" to null, "ya_en_ruta" to ya))
    }

    /** Llegada: la hora y si la posición cae a 150 m o menos del pin del servicio. */
    private fun llegue(p: Peticion): Respuesta {
        val r = reporteDe(p, idReporte(p))
        val lat = p.campos["lat"] as? Number
        val lon = p.campos["lon"] as? Number
        val dist = if (lat != null && lon != null && r["lat"] is Number && r["lon"] is Number)
            distanciaM(lat.toDouble(), lon.toDouble(), (r["lat"] as Number).toDouble(), (r["lon"] as Number).toDouble()) else null
        val hora = ahora()
        val validado = dist?.let { if (it <= 150 && p.campos["simulado"] != true) 1 else 0 }
        llegadas += mapOf("id_reporte" to r["id"], "hora" to hora, "gps_validado" to validado, "distancia" to dist)
        cambiarReporte(r, "inicio" to hora, "fecha_en_ruta" to (r["fecha_en_ruta"] ?: hora))
        return Respuesta(200, mapOf("ok" to true, "hora_llegada" to hora.substringAfter(' '), "gps_validado" to validado, "gps_distancia" to dist, "ya_llego" to false))
    }

    private fun distanciaM(a: Double, b: Double, c: Double, d: Double): Int {
        val rad = Math.PI / 180
        val h = Math.pow(Math.sin((c - a) * rad / 2), 2.0) + Math.cos(a * rad) * Math.cos(c * rad) * Math.pow(Math.sin((d - b) * rad / 2), 2.0)
        return (2 * 6_371_000 * Math.asin(Math.sqrt(h))).toInt()
    }

    private fun despegar(p: Peticion): Respuesta {
        val r = reporteDe(p, idReporte(p))
        val motivo = p.texto("motivo")?.trim().orEmpty()
        if (motivo.length !in 5..500) throw Falla(400, "Motivo de 5 a 500 caracteres")
        despegues += mapOf("id_reporte" to r["id"], "motivo" to motivo)
        cambiarReporte(r, "fecha_en_ruta" to null, "inicio" to null)
        return Respuesta(200, mapOf("ok" to true, "id_reporte" to r["id"], "msg" to "Reporte liberado"))
    }

    private fun llamar(p: Peticion, tipo: String): Respuesta {
        val r = reporteDe(p, idReporte(p))
        llamadas += (r["id"] as Number).toInt() to tipo
        val msg = if (tipo == "bridge") "Te estamos llamando para enlazarte con ${r["cliente"]}" else "Aviso enviado a ${r["cliente"]}"
        return Respuesta(200, mapOf("ok" to true, "mensaje" to msg, "cliente" to r["cliente"], "tipo_audio" to tipo.takeIf { it != "bridge" },
            "numeros" to r["telefonos"], "total_numeros" to (r["telefonos"] as? List<*>)?.size, "enviados" to 1))
    }

    private fun monitor(p: Peticion): Respuesta {
        val id = p.texto("id_servicio")?.toIntOrNull()
        val s = servicioDe(p, id)
        return Respuesta(200, mapOf("ok" to true, "id_servicio" to id, "tecnologia" to if (s["fibra"] == true) "fibra" else "rf",
            "rf" to null, "fibra" to null, "took_ms_total" to 0))
    }

    private fun misPrestamos(p: Peticion): Respuesta {
        val t = tecnico(p)
        val mios = prestamos.filter { (it["id_tecnico"] as Number).toInt() == t.id }.map { it.filterKeys { k -> k != "id_tecnico" && k != "equipo" } }
        return Respuesta(200, mapOf("prestamos" to mios, "total" to mios.size))
    }

    /** El equipo sale del stock del técnico y queda en el servicio. */
    private fun asignarEquipo(p: Peticion): Respuesta {
        val t = tecnico(p)
        val idServicio = p.texto("idservicio")?.toIntOrNull()
        val s = servicioDe(p, idServicio)
        val idEquipo = p.texto("idequipo")?.toIntOrNull()
        val pr = prestamos.firstOrNull { (it["id_tecnico"] as Number).toInt() == t.id && (it["id_equipo"] as? Number)?.toInt() == idEquipo }
            ?: throw Falla(400, "El equipo no está en tu stock")
        prestamos.remove(pr)
        s["equipos"] = (s["equipos"] as List<*>) + pr["equipo"]
        asignaciones += idServicio!! to idEquipo!!
        return Respuesta(200, mapOf("ok" to true, "mac" to pr["mac"], "id_servicio" to idServicio, "mensaje" to "Equipo ${pr["herramienta"]} vinculado"))
    }

    private fun setEtiqueta(p: Peticion): Respuesta {
        val idServicio = p.texto("idservicio")?.toIntOrNull()
        servicioDe(p, idServicio)
        val etiqueta = p.texto("etiqueta")?.toIntOrNull()?.takeIf { it > 0 } ?: throw Falla(400, "Etiqueta inválida")
        etiquetas[idServicio!!] = etiqueta
        return Respuesta(200, mapOf("ok" to true, "etiqueta" to etiqueta, "id_servicio" to idServicio, "mensaje" to "Etiqueta $etiqueta guardada"))
    }

    /** Solo lo que lee la pestaña Equipos: si se permite cambiar el equipo y sus motivos. */
    private fun pasos(p: Peticion): Respuesta {
        val r = reporteDe(p, p.texto("id_reporte")?.toIntOrNull())
        return Respuesta(200, mapOf("ok" to true, "id_reporte" to r["id"], "id_servicio" to r["id_servicio"], "tipo_id" to r["tipo_id"],
            "cambiar_equipo" to false, "cambiar_equipo_motivos" to emptyList<Any>(), "pasos" to emptyList<Any>()))
    }

    // ── Perfil: caja y cortes, teléfono, vehículo, recursos, día, kit y préstamos ─────────────
    /** Datos de perfil de cada técnico por id (semilla `perfil`); teléfono y pagos cambian. */
    @Suppress("UNCHECKED_CAST") val perfiles = (datos["perfil"] as Map<String, Map<String, Any?>>)
        .mapValues { it.value.toMutableMap() }
    /** Cortes solicitados, con su id_tecnico; el último de cada técnico queda pendiente. */
    val cortes = mutableListOf<Map<String, Any?>>()

    private fun perfil(t: Tecnico): MutableMap<String, Any?> = perfiles[t.id.toString()] ?: throw Falla(404, "Sin datos")

    @Suppress("UNCHECKED_CAST")
    private fun caja(t: Tecnico): Map<String, Any?> {
        val pagos = perfil(t)["pagos"] as List<Map<String, Any?>>
        val ultimo = cortes.lastOrNull { it["id_tecnico"] == t.id }
        return mapOf("efectivo_total" to pagos.sumOf { it["monto"] as Double }, "n_pagos" to pagos.size, "pagos" to pagos,
            "ultimo_corte" to ultimo?.filterKeys { it != "id_tecnico" }, "tiene_corte_pendiente" to (ultimo?.get("estado") == "pendiente"))
    }

    /** El corte se lleva los pagos en caja; con uno pendiente o sin efectivo no se puede. */
    private fun solicitarCorte(p: Peticion): Respuesta {
        val t = tecnico(p)
        val c = caja(t)
        if (c["tiene_corte_pendiente"] == true) throw Falla(409, "Ya tienes un corte pendiente")
        if (c["n_pagos"] == 0) throw Falla(400, "Sin efectivo para cortar")
        val id = cortes.size + 1
        val corte = mapOf("id" to id, "folio" to "CC-%05d".format(id), "monto" to c["efectivo_total"], "fecha" to java.time.LocalDateTime.now().toString(),
            "en_caja" to c["n_pagos"], "estado" to "pendiente", "id_tecnico" to t.id, "observaciones" to p.texto("observaciones"))
        cortes += corte
        perfil(t)["pagos"] = emptyList<Any>()
        return Respuesta(200, mapOf("ok" to true, "id_corte" to id, "folio" to corte["folio"], "monto" to corte["monto"], "n_pagos" to c["n_pagos"]))
    }

    private fun miTelefono(p: Peticion): Respuesta {
        val datos = perfil(tecnico(p))
        if (p.metodo != "POST") return Respuesta(200, mapOf("telefono" to datos["telefono"]))
        val tel = p.texto("telefono").orEmpty()
        // La misma X-Idempotency-Key (la cola reenviando) se aplica una sola vez.
        if (p.idem != null && aplicadas.any { it.idem == p.idem && it.endpoint == "mi_telefono.php" })
            return Respuesta(200, mapOf("ok" to true, "telefono" to datos["telefono"], "sin_cambios" to true))
        if (!Regex("\\d{10}").matches(tel)) throw Falla(400, "Teléfono inválido")
        val igual = tel == datos["telefono"]
        datos["telefono"] = tel
        aplicadas += Aplicada("mi_telefono.php", p.idem, p.cuerpo)
        return Respuesta(200, mapOf("ok" to true, "telefono" to tel, "sin_cambios" to igual))
    }

    @Suppress("UNCHECKED_CAST")
    private fun vehiculo(p: Peticion): Respuesta {
        val v = perfil(tecnico(p))["vehiculo"] as Map<String, Any?>?
        return Respuesta(200, mapOf("vehiculo" to v?.get("nombre"), "placas" to v?.get("placas"), "marca" to v?.get("marca"),
            "modelo" to v?.get("modelo"), "color" to v?.get("color")))
    }

    private fun misRecursos(p: Peticion): Respuesta {
        val t = tecnico(p)
        val datos = perfil(t)
        return Respuesta(200, mapOf("tecnico" to mapOf("id" to t.id, "nombre" to t.nombre, "foto_url" to null),
            "vehiculo" to datos["vehiculo"], "mis_herramientas" to datos["herramientas"], "herramientas_vehiculo" to emptyList<Any>()))
    }

    /** Resumen del día con los reportes asignados al técnico (la semilla es la agenda de hoy). */
    private fun miDia(p: Peticion): Respuesta {
        val t = tecnico(p)
        val mios = reportes.filter { (it["id_tecnico"] as Double).toInt() == t.id }
        return Respuesta(200, mapOf("asignados_hoy" to mios.size, "en_trabajo" to mios.count { it["inicio"] != null },
            "en_ruta" to mios.count { it["fecha_en_ruta"] != null && it["inicio"] == null }, "cerrados_hoy" to 0,
            "primer_evento" to mios.mapNotNull { it["fecha_en_ruta"] as String? }.minOrNull(), "gps_count_hoy" to 0))
    }

    // ── incidencias.php: fallas de red (lista, detalle, comentar, editar, crear) ────────────────
    @Suppress("UNCHECKED_CAST") val incidencias: MutableList<MutableMap<String, Any?>> =
        (datos["incidencias"] as List<Map<String, Any?>>).map { i -> i.toMutableMap().also { m ->
            m["timeline"] = (i["timeline"] as List<Map<String, Any?>>).map { it.toMutableMap() }.toMutableList() } }.toMutableList()
    /** Fotos subidas (y las de la semilla), servidas en su ruta. */
    val fotosSubidas = mutableMapOf<String, String>()
    init { incidencias.flatMap { timelineDe(it) }.flatMap { fotosDe(it) }.forEach { guardarFoto(it, "foto de semilla") } }

    @Suppress("UNCHECKED_CAST") private fun timelineDe(i: Map<String, Any?>) = i["timeline"] as MutableList<MutableMap<String, Any?>>
    @Suppress("UNCHECKED_CAST") private fun fotosDe(c: Map<String, Any?>) = c["fotos"] as List<String>
    private fun guardarFoto(ruta: String, contenido: String) {
        fotosSubidas[ruta] = contenido
        endpoints[ruta] = { Respuesta(200, contenido.toByteArray()) }
    }
    private fun ahoraConSegundos() = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ')

    /** Partes de un multipart/form-data: nombre, nombre de archivo (si es archivo) y contenido. */
    private fun partes(cuerpo: String): List<Triple<String, String?, String>> {
        val limite = cuerpo.substringBefore("\r\n")
        if (!limite.startsWith("--")) return emptyList()
        return cuerpo.split(limite).drop(1).filter { it.startsWith("\r\n") }.map { parte ->
            val cab = parte.substringBefore("\r\n\r\n")
            Triple(Regex("name=\"([^\"]*)\"").find(cab)!!.groupValues[1], Regex("filename=\"([^\"]*)\"").find(cab)?.groupValues?.get(1),
                parte.substringAfter("\r\n\r\n").removeSuffix("\r\n"))
        }
    }

    private fun incidencias(p: Peticion): Respuesta {
        val t = tecnico(p)
        fun num(v: Any?) = (v as? Number)?.toInt() ?: v?.toString()?.toIntOrNull()
        fun delEquipo(i: Map<String, Any?>) = (i["equipo"] as List<*>).any { num(it) == t.id }
        val partes = partes(p.cuerpo)
        val campo = { k: String -> partes.firstOrNull { it.first == k && it.second == null }?.third ?: p.texto(k) }
        val op = campo("op") ?: p.query["op"] ?: "lista"
        // Las fotos nuevas se guardan y quedan servidas en fotos/incidencias/.
        val fotosNuevas = { pref: Any? -> partes.filter { it.second != null }.mapIndexed { n, f ->
            "fotos/incidencias/${pref}_${fotosSubidas.size + n + 1}_${f.second}".also { guardarFoto(it, f.third) } } }
        fun comentarioJson(c: Map<String, Any?>): Map<String, Any?> {
            val mio = num(c["autor"]) == t.id
            val creado = java.time.LocalDateTime.parse((c["creado_en"] as String).replace(' ', 'T'))
            val hasta = creado.plusMinutes(30)
            return c + mapOf("autor" to tecnicos.firstOrNull { it.id == num(c["autor"]) }?.nombre.orEmpty(), "mio" to mio,
                "fotos" to fotosDe(c).map { url + it }, "editado" to (c["editado"] == true),
                "editable" to (mio && java.time.LocalDateTime.now() < hasta), "editable_hasta" to hasta.toString().replace('T', ' '))
        }
        return when (op) {
            "lista" -> Respuesta(200, mapOf("ok" to true, "incidencias" to incidencias.filter(::delEquipo).map { i ->
                i.filterKeys { it !in setOf("timeline", "equipo", "direccion", "responsable") } + ("num_comentarios" to timelineDe(i).size) },
                "total" to incidencias.count(::delEquipo)))
            "detalle" -> {
                val i = incidencias.firstOrNull { num(it["id"]) == num(p.query["id"]) } ?: throw Falla(410, "La falla ya no existe")
                if (!delEquipo(i)) throw Falla(403, "No estás en el equipo de esta falla")
                Respuesta(200, mapOf("ok" to true, "incidencia" to i.filterKeys { it !in setOf("timeline", "equipo") },
                    "equipo" to (i["equipo"] as List<*>).map { id -> mapOf("id" to num(id), "nombre" to tecnicos.firstOrNull { it.id == num(id) }?.nombre) },
                    "timeline" to timelineDe(i).sortedByDescending { it["creado_en"] as String }.map(::comentarioJson),
                    "puede_comentar" to (i["abierta"] == true)))
            }
            "comentar" -> {
                val i = incidencias.firstOrNull { num(it["id"]) == num(campo("incidencia_id")) } ?: throw Falla(404, "Falla no encontrada")
                if (!delEquipo(i) || i["abierta"] != true) throw Falla(403, "No puedes comentar esta falla")
                val id = incidencias.sumOf { timelineDe(it).size } + 100
                val fotos = fotosNuevas(i["id"])
                timelineDe(i) += mutableMapOf("id" to id, "tipo" to (campo("tipo") ?: "Nota"), "texto" to campo("texto"),
                    "fotos" to fotos, "creado_en" to ahoraConSegundos(), "autor" to t.id)
                Respuesta(200, mapOf("ok" to true, "id" to id, "fotos" to fotos.size, "mensaje" to "Actividad agregada"))
            }
            "editar" -> {
                val c = incidencias.flatMap { timelineDe(it) }.firstOrNull { num(it["id"]) == num(campo("comentario_id")) } ?: throw Falla(404, "Actividad no encontrada")
                if (comentarioJson(c)["editable"] != true) throw Falla(403, "Solo puedes corregir tus actividades recientes")
                val conservar = campo("fotos_conservar").orEmpty().split(',').filter { it.isNotBlank() }.map { it.removePrefix(url) }
                c.putAll(mapOf("tipo" to campo("tipo"), "texto" to campo("texto"), "editado" to true,
                    "fotos" to fotosDe(c).filter { it in conservar } + fotosNuevas("e${c["id"]}")))
                Respuesta(200, mapOf("ok" to true, "id" to c["id"], "mensaje" to "Actividad corregida"))
            }
            "crear" -> {
                val titulo = campo("titulo")?.takeIf { it.isNotBlank() } ?: throw Falla(400, "titulo requerido")
                val id = (incidencias.maxOf { num(it["id"])!! }) + 1
                val fotos = fotosNuevas(id)
                incidencias += mutableMapOf("id" to id, "titulo" to titulo, "severidad" to num(campo("severidad")), "estado" to "Abierta",
                    "abierta" to true, "fecha_inicio" to ahoraConSegundos(), "descripcion" to campo("descripcion"), "responsable" to t.nombre,
                    "equipo" to listOf(t.id), "timeline" to mutableListOf<MutableMap<String, Any?>>().apply {
                        if (fotos.isNotEmpty()) add(mutableMapOf("id" to id * 1000, "tipo" to "Nota", "texto" to null, "fotos" to fotos, "creado_en" to ahoraConSegundos(), "autor" to t.id)) })
                Respuesta(200, mapOf("ok" to true, "id" to id, "fotos" to fotos.size, "mensaje" to "Falla registrada"))
            }
            else -> throw Falla(400, "op inválida")
        }
    }

    // ---- Radar de clientes, su ficha, baja, recuperación de equipo y cobros Clip ----
    @Suppress("UNCHECKED_CAST") private val radarSemilla = datos["radar"] as Map<String, Any?>
    @Suppress("UNCHECKED_CAST")
    val radarServicios: List<MutableMap<String, Any?>> = (radarSemilla["servicios"] as List<Map<String, Any?>>).map { it.toMutableMap() }
    @Suppress("UNCHECKED_CAST")
    val clips: MutableList<Map<String, Any?>> = (radarSemilla["clips"] as List<Map<String, Any?>>).toMutableList()
    /** Respuestas ya dadas por llave de idempotencia (baja y recuperación): repetir la llave no aplica dos veces. */
    private val idemHechos = mutableMapOf<String, Map<String, Any?>>()
    /** Equipos marcados como recuperados, con el reporte y el técnico. */
    val recuperados = mutableListOf<Map<String, Any?>>()
    /** Cuántas de las próximas bajas se aplican pero pierden su respuesta (el servidor responde 504). */
    var bajasSinRespuesta = 0

    private fun numero(v: Any?) = (v as? Number)?.toInt() ?: v?.toString()?.toDoubleOrNull()?.toInt()
    private fun servicioRadar(id: Any?) = radarServicios.firstOrNull { numero(it["id_servicio"]) == numero(id) }
        ?: throw Falla(404, "Servicio no encontrado")
    private fun metros(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Int {
        val r = 6_371_000.0
        val dLat = Math.toRadians(lat2 - lat1); val dLon = Math.toRadians(lon2 - lon1)
        val a = Math.sin(dLat / 2).let { it * it } + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2).let { it * it }
        return (2 * r * Math.asin(Math.sqrt(a))).toInt()
    }

    /** Clientes a menos de radio_km de lat/lon; estado: todos (no activos), recuperacion (RECUPERACION y SUSPENDIDO) o baja. */
    private fun radar(p: Peticion): Respuesta {
        tecnico(p)
        val lat = p.texto("lat")?.toDoubleOrNull() ?: throw Falla(400, "lat y lon requeridos")
        val lon = p.texto("lon")?.toDoubleOrNull() ?: throw Falla(400, "lat y lon requeridos")
        val radio = p.texto("radio_km")?.toDoubleOrNull() ?: 3.0
        val estados = when (p.texto("estado") ?: "todos") {
            "recuperacion" -> setOf("RECUPERACION", "SUSPENDIDO")
            "baja" -> setOf("BAJA")
            else -> setOf("RECUPERACION", "SUSPENDIDO", "BAJA")
        }
        val items = radarServicios.filter { it["estado"] in estados }
            .map { it to metros(lat, lon, it["lat"] as Double, it["lon"] as Double) }
            .filter { it.second <= radio * 1000 }.sortedBy { it.second }
            .map { (s, m) -> s.filterKeys { it !in setOf("evidencias", "pagos", "red", "fibra") } + ("distancia_m" to m) }
        return Respuesta(200, mapOf("ok" to true, "centro" to mapOf("lat" to lat, "lon" to lon), "radio_km" to radio,
            "total" to items.size, "items" to items))
    }

    private fun radarDetalle(p: Peticion): Respuesta {
        tecnico(p)
        val s = servicioRadar(p.texto("id_servicio"))
        val reporte = reportes.lastOrNull { numero(it["id_servicio"]) == numero(s["id_servicio"]) && it["tipo"] == "Baja técnica" }
        val permitido = s["estado"] in setOf("RECUPERACION", "SUSPENDIDO")
        return Respuesta(200, mapOf("ok" to true,
            "servicio" to s.filterKeys { it !in setOf("id_servicio", "telefonos", "equipos", "evidencias", "pagos", "red") } + ("id" to s["id_servicio"]),
            "telefonos" to s["telefonos"], "equipos" to s["equipos"], "evidencias" to s["evidencias"], "pagos_recientes" to s["pagos"],
            "recuperar" to mapOf("permitido" to permitido, "red" to s["red"], "id_reporte" to reporte?.get("id"),
                "motivo" to if (permitido || reporte != null) null else "El servicio está ${s["estado"]}")))
    }

    /** Crea el reporte de baja técnica para el técnico y pasa el servicio a BAJA. */
    private fun radarSolicitarBaja(p: Peticion): Respuesta {
        val t = tecnico(p)
        p.idem?.let { k -> idemHechos[k]?.let { return Respuesta(200, it + ("ya_existia" to true)) } }
        val s = servicioRadar(p.campos["id_servicio"])
        if (s["estado"] !in setOf("RECUPERACION", "SUSPENDIDO")) throw Falla(409, "El servicio ya no admite baja")
        val id = reportes.maxOf { numero(it["id"])!! } + 1
        @Suppress("UNCHECKED_CAST") val tels = (s["telefonos"] as List<Map<String, Any?>>).mapNotNull { it["telefono"] }
        reportes += mapOf("id" to id.toDouble(), "id_tecnico" to t.id.toDouble(), "id_servicio" to s["id_servicio"],
            "no_servicio" to s["no_servicio"], "tipo_id" to 6, "tipo" to "Baja técnica", "prioridad" to 2,
            "fecha_in" to "2026-12-14 10:00", "fecha_prog" to "2026-12-14 18:00", "progreso" to 0, "confirmado" to 1,
            "cliente" to s["cliente"], "telefono" to tels.firstOrNull(), "telefonos" to tels, "direccion" to s["direccion"],
            "lat" to s["lat"], "lon" to s["lon"], "plan" to s["plan"])
        s["estado"] = "BAJA"
        val r = mapOf("ok" to true, "id_reporte" to id, "mensaje" to "Baja solicitada: reporte #$id")
        p.idem?.let { idemHechos[it] = r }
        if (bajasSinRespuesta > 0) { bajasSinRespuesta--; throw Falla(504, "El servidor no respondió a tiempo") }
        return Respuesta(200, r + ("ya_existia" to false))
    }

    /** Marca equipos del servicio del reporte como recuperados (salen de su lista de equipos). */
    private fun recuperarEquipo(p: Peticion): Respuesta {
        val t = tecnico(p)
        p.idem?.let { k -> idemHechos[k]?.let { return Respuesta(200, it) } }
        val rep = reportes.firstOrNull { numero(it["id"]) == numero(p.campos["id_reporte"]) && numero(it["id_tecnico"]) == t.id }
            ?: throw Falla(404, "Reporte no encontrado")
        val s = servicioRadar(rep["id_servicio"])
        val ids = (p.campos["equipos"] as? List<*>).orEmpty().mapNotNull { numero(it) }
        val modem = p.campos["modem_fuera_de_lista"] == true
        if (ids.isEmpty() && !modem) throw Falla(400, "Marca al menos un equipo")
        @Suppress("UNCHECKED_CAST") val equipos = s["equipos"] as List<Map<String, Any?>>
        if (ids.any { id -> equipos.none { numero(it["id"]) == id } }) throw Falla(409, "Equipo ajeno al servicio")
        s["equipos"] = equipos.filter { numero(it["id"]) !in ids }
        recuperados += mapOf("id_reporte" to rep["id"], "id_tecnico" to t.id, "equipos" to ids, "modem_fuera_de_lista" to modem,
            "fibra_desconectada" to (p.campos["fibra_desconectada"] == true), "nota" to p.campos["nota"])
        val r = mapOf("ok" to true, "mensaje" to "${ids.size + (if (modem) 1 else 0)} equipo(s) en tu stock")
        p.idem?.let { idemHechos[it] = r }
        return Respuesta(200, r)
    }

    /** GET: Clip pendientes del técnico. POST: aplica uno a un servicio (abona a su adeudo). */
    private fun pagosClip(p: Peticion): Respuesta {
        val t = tecnico(p)
        val mios = clips.filter { numero(it["id_tecnico"]) == t.id }
        if (p.metodo != "POST") return Respuesta(200, mapOf("items" to mios.map { it - "id_tecnico" }))
        val clip = mios.firstOrNull { numero(it["id"]) == numero(p.campos["id_clip"]) }
            ?: throw Falla(409, "Conflicto: el pago ya fue cancelado o aplicado")
        val s = servicioRadar(p.campos["id_servicio"])
        val monto = clip["amount"] as Double
        clips.remove(clip)
        @Suppress("UNCHECKED_CAST")
        s["pagos"] = listOf(mapOf("fecha" to clip["payment_date"], "monto" to monto, "medio" to "clip", "medio_label" to "Clip")) +
            (s["pagos"] as List<Any?>)
        s["adeudo"] = maxOf(0.0, (s["adeudo"] as? Double ?: 0.0) - monto)
        return Respuesta(200, mapOf("ok" to true, "id_pago" to 90000 + numero(clip["id"])!!, "monto" to monto))
    }

    // ── servicio_info.php y monitor.php: equipos del servicio y las lecturas de cada MAC ──────
    @Suppress("UNCHECKED_CAST") private val monitorSemilla = datos["monitor"] as Map<String, Any?>
    @Suppress("UNCHECKED_CAST") private val serviciosMonitor = monitorSemilla["servicios"] as List<Map<String, Any?>>
    @Suppress("UNCHECKED_CAST") private val lecturas = monitorSemilla["lecturas"] as Map<String, Map<String, Any?>>
    /** Con true, monitor.php responde 503 (el equipo no contesta) hasta que se apague. */
    var monitorCaido = false

    private fun esDeMonitor(p: Peticion) =
        serviciosMonitor.any { (it["id"] as Double).toInt() == p.texto("id_servicio")?.toIntOrNull() }

    private fun servicioDe(p: Peticion): Map<String, Any?> {
        tecnico(p)
        val id = p.texto("id_servicio")?.toIntOrNull() ?: throw Falla(400, "id_servicio requerido")
        return serviciosMonitor.firstOrNull { (it["id"] as Double).toInt() == id } ?: throw Falla(404, "Servicio no encontrado")
    }

    private fun servicioInfoMonitor(p: Peticion): Respuesta {
        val sv = servicioDe(p)
        return Respuesta(200, mapOf("servicio" to sv.filterKeys { it != "equipos" }, "equipos" to sv["equipos"], "pagos_hoy" to emptyList<Any>()))
    }

    /** La lectura del equipo del servicio (el de monitoreo o, si no, el CPE) según su MAC. */
    private fun monitorLectura(p: Peticion): Respuesta {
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
