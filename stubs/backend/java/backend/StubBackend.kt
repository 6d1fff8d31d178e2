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
        detalleEndpoints.forEach { (n, f) -> endpoints[n] = f }
        evidenciaEndpoints.forEach { (n, f) -> endpoints[n] = f }
        endpoints["mi_caja.php"] = { p -> Respuesta(200, caja(tecnico(p))) }
        endpoints["solicitar_corte.php"] = ::solicitarCorte
        endpoints["mi_telefono.php"] = ::miTelefono
        endpoints["vehiculo.php"] = ::vehiculo
        endpoints["mis_recursos.php"] = ::misRecursos
        endpoints["mi_dia.php"] = ::miDia
        endpoints["mi_kit.php"] = ::miKit
        endpoints["mis_bonos.php"] = ::misBonos; endpoints["mis_numeros.php"] = ::misNumeros
        endpoints["incidencias.php"] = ::incidencias
        endpoints["radar.php"] = ::radar
        endpoints["radar_detalle.php"] = ::radarDetalle
        endpoints["radar_solicitar_baja.php"] = ::radarSolicitarBaja
        endpoints["recuperar_equipo.php"] = ::recuperarEquipo
        endpoints["pagos_clip.php"] = ::pagosClip
        endpoints["pasos.php"] = ::pasos
        endpoints["ubicacion_confirmar.php"] = ::ubicacionConfirmar
        endpoints["cambiar_equipo.php"] = ::cambiarEquipo
        endpoints["mapa_servicio.php"] = ::mapaServicio
        endpoints["cambiar_nap.php"] = ::cambiarNap
        endpoints["guardar_ruta_fo.php"] = ::guardarRutaFo
        endpoints["corregir_ubicacion.php"] = ::corregirUbicacion
        endpoints["pagos_servicio.php"] = { p -> tecnico(p); Respuesta(200, mapOf("pagos" to servicioMapa(p.texto("id_servicio"))["pagos"])) }
        endpoints["mapa_red.php"] = ::mapaRed; endpoints["ce_paso.php"] = ::cePaso; endpoints["sitio_racks.php"] = ::sitioRacks; endpoints["calles_paquete.php"] = ::callesPaquete
        endpoints["caja_fotos.php"] = ::cajaFotosPhp
        endpoints["caja_vivo.php"] = ::cajaVivo
        endpoints["caja_dentro.php"] = ::cajaDentro; endpoints["otdr.php"] = ::otdr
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

    /** Lo pedido, en orden: endpoint y query (`antena.php?op=servicio&id_servicio=3002`). */
    val consultas = java.util.concurrent.CopyOnWriteArrayList<String>()

    @Synchronized private fun atender(ex: HttpExchange) {
        val r = try {
            val nombre = ex.requestURI.path.removePrefix("/").removePrefix("apptecs/api/")
            consultas += nombre + "?" + ex.requestURI.rawQuery.orEmpty()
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
        val bytes = r.cuerpo as? ByteArray ?: json.adapter(Any::class.java).serializeNulls().toJson(r.cuerpo).toByteArray()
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

    /** Cambios de teléfono aplicados: endpoint, clave de idempotencia y cuerpo, una vez por clave. */
    class Aplicada(val endpoint: String, val idem: String?, val cuerpo: String)
    val aplicadas = mutableListOf<Aplicada>()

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
        "set_etiqueta.php" to ::setEtiqueta,
    )

    private fun ahora(patron: String = "yyyy-MM-dd HH:mm") = java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern(patron))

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
            "vehiculo" to vehiculoConFechas(t), "mis_herramientas" to datos["herramientas"], "herramientas_vehiculo" to emptyList<Any>()))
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
                    "fotos" to fotos, "creado_en" to ahora("yyyy-MM-dd HH:mm:ss"), "autor" to t.id)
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
                    "abierta" to true, "fecha_inicio" to ahora("yyyy-MM-dd HH:mm:ss"), "descripcion" to campo("descripcion"), "responsable" to t.nombre,
                    "equipo" to listOf(t.id), "timeline" to mutableListOf<MutableMap<String, Any?>>().apply {
                        if (fotos.isNotEmpty()) add(mutableMapOf("id" to id * 1000, "tipo" to "Nota", "texto" to null, "fotos" to fotos, "creado_en" to ahora("yyyy-MM-dd HH:mm:ss"), "autor" to t.id)) })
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
        val s = radarServicios.firstOrNull { numero(it["id_servicio"]) == numero(p.campos["id_servicio"]) } ?: servicioMapa(p.campos["id_servicio"])
        val monto = clip["amount"] as Double
        clips.remove(clip)
        @Suppress("UNCHECKED_CAST")
        s["pagos"] = listOf(mapOf("id" to 90000 + numero(clip["id"])!!, "fecha" to clip["payment_date"], "monto" to monto, "medio" to "clip", "medio_label" to "Clip")) +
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

    // ── Recursos: vehículo con fechas y kilometraje, kit con sus piezas, actas (PDF) y adeudos ──
    /** Lo de cada técnico por id (semilla `recursos`): datos del vehículo, piezas de sus kits, actas y adeudos. */
    @Suppress("UNCHECKED_CAST") val recursos = datos["recursos"] as Map<String, Map<String, Any?>>
    private fun recursosDe(t: Tecnico): Map<String, Any?> = recursos[t.id.toString()].orEmpty()

    /** El vehículo del perfil con sus fechas (seguro, verificación, servicio) y su kilometraje. */
    @Suppress("UNCHECKED_CAST")
    private fun vehiculoConFechas(t: Tecnico): Map<String, Any?>? =
        (perfil(t)["vehiculo"] as Map<String, Any?>?)?.plus(recursosDe(t)["vehiculo"] as Map<String, Any?>? ?: emptyMap())

    /** mi_kit.php: kits con sus piezas, actas y adeudos (lo que se debe es el saldo de los activos); `?pdf=` da el PDF del acta. */
    @Suppress("UNCHECKED_CAST")
    private fun miKit(p: Peticion): Respuesta {
        val t = tecnico(p)
        val r = recursosDe(t)
        val actas = r["actas"] as List<Map<String, Any?>>? ?: emptyList()
        p.query["pdf"]?.let { id ->
            val acta = actas.firstOrNull { (it["id"] as Double).toInt().toString() == id && it["tiene_pdf"] == true } ?: throw Falla(404, "Sin PDF")
            return Respuesta(200, pdfActa(t, acta))
        }
        val piezas = r["piezas"] as Map<String, List<Any?>>? ?: emptyMap()
        val kits = (perfil(t)["kits"] as List<Map<String, Any?>>).map { it + ("items" to piezas[it["kit"]].orEmpty()) }
        val adeudos = (r["adeudos"] as List<Map<String, Any?>>? ?: emptyList()).map { it + ("saldo" to (it["monto_total"] as Double) - (it["abonado"] as Double)) }
        return Respuesta(200, mapOf("con_kit" to kits.isNotEmpty(), "tecnico" to t.nombre, "kits" to kits, "revision" to r["revision"],
            "actas" to actas, "adeudos" to adeudos, "debe_total" to adeudos.filter { it["estatus"] == "activo" }.sumOf { it["saldo"] as Double }))
    }

    /** Un PDF de una página con los datos del acta (texto simple, Helvetica). */
    private fun pdfActa(t: Tecnico, acta: Map<String, Any?>): ByteArray {
        val lineas = listOf("ACTA DE HERRAMIENTA No. ${(acta["id"] as Double).toInt()}", "${acta["tipo_txt"]} - ${acta["estado_txt"]}",
            "Fecha: ${acta["fecha"]}", "Tecnico: ${t.nombre}", "${acta["resumen"]}", "Cargo: ${acta["total_cargo"]}") +
            List(12) { "Renglon ${it + 1} de firmas y observaciones: ______________________________" }
        val texto = lineas.mapIndexed { i, l -> "BT /F1 11 Tf 50 ${780 - i * 18} Td (${l.replace("(", "[").replace(")", "]")}) Tj ET" }.joinToString("\n")
        val objetos = listOf("<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${texto.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n$texto\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
        val pdf = StringBuilder("%PDF-1.4\n")
        val posiciones = objetos.mapIndexed { i, o -> pdf.length.also { pdf.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = pdf.length
        pdf.append("xref\n0 ${objetos.size + 1}\n0000000000 65535 f \n")
        posiciones.forEach { pdf.append("%010d 00000 n \n".format(it)) }
        pdf.append("trailer\n<< /Size ${objetos.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return pdf.toString().toByteArray(Charsets.ISO_8859_1)
    }

    // ── Bonos: rapidez y garantías por semana de los reportes cerrados, mis números y apelaciones ──
    @Suppress("UNCHECKED_CAST") private val bonos = datos["bonos"] as Map<String, Any?>
    @Suppress("UNCHECKED_CAST") private val reglasBono = bonos["reglas"] as Map<String, Any?>
    /** Apelaciones por "tipo:id_reporte" (tipo garantia o rapidez). */
    val apelaciones = mutableMapOf<String, Map<String, Any?>>()

    /** Reportes cerrados del técnico con su fecha de cierre y el vencimiento de su garantía. */
    @Suppress("UNCHECKED_CAST")
    private fun cerrados(t: Tecnico): List<Map<String, Any?>> {
        val lunes = java.time.LocalDate.now().with(java.time.DayOfWeek.MONDAY)
        return ((bonos["trabajos"] as Map<String, List<Map<String, Any?>>>)[t.id.toString()].orEmpty()).map {
            val cierre = lunes.plusDays((it["semana"] as Double).toLong() * 7 + (it["dia"] as Double).toLong())
            it + mapOf("cierre" to cierre, "vence" to cierre.plusDays((reglasBono["plazo_dias"] as Double).toLong()))
        }
    }
    private fun regla(k: String) = reglasBono[k] as Double
    private fun esRapida(w: Map<String, Any?>) = (w["minutos"] as Double) <= regla("rapidez_min")
    private fun montoGarantia(w: Map<String, Any?>) =
        if (w["clase"] == "reparacion") regla("gar_rep") else if (w["tecnologia"] == "antena") regla("gar_inst_antena") else regla("gar_inst_fibra")

    private fun misBonos(p: Peticion): Respuesta {
        val t = tecnico(p)
        if (p.metodo == "POST") return apelarBono(t, p)
        val hoy = java.time.LocalDate.now()
        val ini = (p.query["fecha"]?.let { java.time.LocalDate.parse(it) } ?: hoy).with(java.time.DayOfWeek.MONDAY)
        val fin = ini.plusDays(6)
        fun enSemana(d: Any?) = (d as java.time.LocalDate) in ini..fin
        val ws = cerrados(t)
        fun base(w: Map<String, Any?>, tipo: String): Map<String, Any?> {
            val apelacion = apelaciones["$tipo:${(w["id"] as Double).toInt()}"]
            return mapOf("id" to w["id"], "no_servicio" to w["no_servicio"], "cliente" to w["cliente"], "fecha_out" to w["cierre"].toString(), "apelacion" to apelacion)
        }
        val rapidez = ws.filter { it["minutos"] != null && enSemana(it["cierre"]) }.map { w ->
            val ok = esRapida(w)
            base(w, "rapidez") + mapOf("minutos" to w["minutos"], "estado" to if (ok) "ganado" else "perdido", "monto" to if (ok) regla("rapidez") else 0.0,
                "apelable" to (!ok && apelaciones["rapidez:${(w["id"] as Double).toInt()}"] == null))
        }
        fun garantia(w: Map<String, Any?>, estado: String) = base(w, "garantia") + mapOf("clase" to w["clase"], "tecnologia" to w["tecnologia"],
            "vence" to w["vence"].toString(), "falla" to w["falla"], "falla_info" to w["falla_info"], "estado" to estado,
            "monto" to if (estado == "pagada") montoGarantia(w) else 0.0, "monto_posible" to montoGarantia(w),
            "dias_faltan" to java.time.temporal.ChronoUnit.DAYS.between(hoy, w["vence"] as java.time.LocalDate),
            "apelable" to (estado == "perdida" && apelaciones["garantia:${(w["id"] as Double).toInt()}"] == null))
        val garantias = ws.filter { enSemana(it["vence"]) && !(it["vence"] as java.time.LocalDate).isAfter(hoy) }
            .map { garantia(it, if (it["falla"] != null) "perdida" else "pagada") }
        val enCurso = ws.filter { (it["vence"] as java.time.LocalDate).isAfter(hoy) && !(it["cierre"] as java.time.LocalDate).isAfter(hoy) }.map { garantia(it, "en_curso") }
        val perdidas = garantias.filter { it["estado"] == "perdida" }
        val resumen = mapOf("rapidez" to rapidez.sumOf { it["monto"] as Double }, "garantias" to garantias.sumOf { it["monto"] as Double },
            "rapidas" to rapidez.count { it["estado"] == "ganado" }, "instalaciones" to rapidez.size, "garantias_ok" to garantias.count { it["estado"] == "pagada" },
            "garantias_n" to garantias.size, "perdidas" to perdidas.size + rapidez.count { it["estado"] == "perdido" },
            "apeladas" to (rapidez + garantias).count { it["apelacion"] != null })
        return Respuesta(200, mapOf("ok" to true, "semana" to mapOf("ini" to ini.toString(), "fin" to fin.toString(), "pago" to fin.plusDays(5).toString()),
            "reglas" to reglasBono, "resumen" to resumen + ("total" to (resumen["rapidez"] as Double) + (resumen["garantias"] as Double)),
            "rapidez" to rapidez, "garantias" to garantias, "en_curso" to enCurso, "perdidas" to perdidas,
            "motivos" to bonos["motivos"], "motivos_rapidez" to bonos["motivos_rapidez"]))
    }

    /** POST mis_bonos.php (multipart, action=apelar): motivo de la lista, explicación de 15 letras o más, solo un bono perdido sin apelar. */
    @Suppress("UNCHECKED_CAST")
    private fun apelarBono(t: Tecnico, p: Peticion): Respuesta {
        val partes = partes(p.cuerpo)
        fun campo(k: String) = partes.firstOrNull { it.first == k && it.second == null }?.third
        if (campo("action") != "apelar") throw Falla(400, "Acción desconocida")
        val tipo = campo("tipo") ?: "garantia"
        val id = campo("id_reporte")?.toIntOrNull() ?: throw Falla(400, "Falta el reporte")
        val motivo = campo("motivo")
        if (motivo.isNullOrBlank() || motivo !in (bonos[if (tipo == "rapidez") "motivos_rapidez" else "motivos"] as Map<String, Any?>)) throw Falla(400, "Elige el motivo de la apelación")
        if ((campo("explicacion")?.trim()?.length ?: 0) < 15) throw Falla(400, "Explica con al menos 15 letras")
        val w = cerrados(t).firstOrNull { (it["id"] as Double).toInt() == id } ?: throw Falla(404, "No es tu reporte")
        val perdido = if (tipo == "rapidez") w["minutos"] != null && !esRapida(w) else w["falla"] != null
        if (!perdido || apelaciones.containsKey("$tipo:$id")) throw Falla(409, "Ese bono no se puede apelar")
        val n = apelaciones.size + 1
        apelaciones["$tipo:$id"] = mapOf("id" to n, "estado" to "pendiente", "motivo" to motivo, "explicacion" to campo("explicacion")?.trim(),
            "fotos" to partes.filter { it.second != null }.map { "uploads/apelacion_${n}_${it.second}" }, "creado_en" to ahora("yyyy-MM-dd HH:mm:ss"))
        return Respuesta(200, mapOf("ok" to true, "id_apelacion" to n, "msg" to "Apelación enviada"))
    }

    /** Números de los últimos 30 días: instalaciones a tiempo, garantías sin regreso y qué mejorar. */
    private fun misNumeros(p: Peticion): Respuesta {
        val t = tecnico(p)
        val hoy = java.time.LocalDate.now()
        val mes = hoy.minusDays(30)..hoy
        val ws = cerrados(t)
        val inst = ws.filter { it["minutos"] != null && (it["cierre"] as java.time.LocalDate) in mes }
        val rapidas = inst.count { esRapida(it) }
        val gar = ws.filter { (it["vence"] as java.time.LocalDate) in mes }
        val garOk = gar.count { it["falla"] == null }
        val acciones = listOfNotNull((inst.size - rapidas).takeIf { it > 0 }?.let { "$it instalaciones pasaron de ${regla("rapidez_min").toInt()} min a la activación" },
            (gar.size - garOk).takeIf { it > 0 }?.let { "A $it trabajos les regresó la falla" })
        return Respuesta(200, mapOf("ok" to true, "generado" to ahora("yyyy-MM-dd HH:mm:ss"), "mis_numeros" to mapOf("inst" to inst.size, "rapidas" to rapidas,
            "rep30" to ws.count { it["clase"] == "reparacion" && (it["cierre"] as java.time.LocalDate) in mes }, "abiertos" to reportes.count { (it["id_tecnico"] as Double).toInt() == t.id },
            "gar_ok" to garOk, "gar_n" to gar.size, "pct_rapidez" to if (inst.isEmpty()) null else rapidas * 100 / inst.size,
            "pct_gar" to if (gar.isEmpty()) null else garOk * 100 / gar.size, "acciones" to acciones)))
    }

    // ── servidor de eventos en tiempo real (TiempoReal): quién abre el canal ──────
    /** El técnico del token si su sesión sigue vigente; si no, null. */
    @Synchronized fun tecnicoDelToken(token: String?): Tecnico? = runCatching { tecnico(Peticion("GET", emptyMap(), "", token)) }.getOrNull()

    // ── Trabajo guiado: pasos del reporte, ubicación confirmada y cambio de equipo ────────────
    @Suppress("UNCHECKED_CAST") private val motivosCambio = (datos["trabajo"] as Map<String, Any?>)["motivos_cambio_equipo"] as List<Map<String, Any?>>
    /** Ubicaciones confirmadas por reporte y cambios de equipo aplicados (por clave de idempotencia). */
    val ubicacionesConfirmadas = mutableMapOf<Int, Map<String, Any?>>()
    val cambiosEquipo = mutableListOf<Map<String, Any?>>()
    private val respuestasCambio = mutableMapOf<String, Map<String, Any?>>()

    private fun esReparacion(r: Map<String, Any?>) = (r["tipo_id"] as Number).toInt() in setOf(6, 7, 8, 9, 10, 11, 13, 16)

    /** Acciones de la cola ya recibidas para el reporte (evidencia.php, firma.php), por su parte id_reporte. */

    /** Los pasos salen del estado del reporte: ruta, llegada, ubicación, fotos, etiqueta y firma. */
    private fun pasos(p: Peticion): Respuesta {
        val r = reporteDe(p, p.texto("id_reporte")?.toIntOrNull())
        val id = (r["id"] as Number).toInt()
        val idServicio = (r["id_servicio"] as Number).toInt()
        val s = serviciosInfo[idServicio]
        val tipo = (r["tipo_id"] as Number).toInt()
        val recoleccion = tipo == 14 || tipo == 15
        fun paso(clave: String, titulo: String, accion: String, hecho: Boolean, ayuda: String, obligatorio: Boolean = true) =
            mapOf("clave" to clave, "titulo" to titulo, "accion" to accion, "hecho" to hecho, "ayuda" to ayuda, "obligatorio" to obligatorio)
        val pasos = listOfNotNull(
            paso("en_camino", "Salir hacia el domicilio", "en_camino", r["fecha_en_ruta"] != null, "Avisa que vas en camino"),
            paso("llegada", "Llegada al domicilio", "llegue", r["inicio"] != null, "Marca la llegada con el GPS del teléfono"),
            paso("ubicacion", "Ubicación del domicilio", "ubicacion", id in ubicacionesConfirmadas, "Confirma dónde está el domicilio", false),
            paso("fotos", "Fotos de evidencia", "evidencia", fotosEvidencia[id.toString()].orEmpty().isNotEmpty(), "Toma las fotos del checklist"),
            if (s?.get("fibra") == true && r["tipo"] == "Instalación")
                paso("etiqueta", "Etiqueta de la caja", "etiqueta", idServicio in etiquetas, "Anota el número de la etiqueta") else null,
            paso("firma", "Firma del cliente", "firma", id.toString() in firmas, "El cliente firma de conformidad"),
        )
        val faltan = pasos.filter { it["obligatorio"] == true && it["hecho"] != true }
        @Suppress("UNCHECKED_CAST") val equipos = (s?.get("equipos") as? List<Map<String, Any?>>).orEmpty()
        return Respuesta(200, mapOf("ok" to true, "id_reporte" to id, "id_servicio" to idServicio, "tipo_id" to tipo,
            "familia" to when { recoleccion -> "recoleccion"; esReparacion(r) -> "reparacion"; else -> "instalacion" },
            "titulo" to (r["titulo_trabajo"] ?: r["tipo"]), "cliente" to r["cliente"], "direccion" to r["direccion"],
            "lat" to r["lat"], "lon" to r["lon"], "fibra" to s?.get("fibra"),
            "nota_oficina" to r["observaciones"]?.let { mapOf("texto" to it, "hora" to r["fecha_in"]) },
            "equipo_recoger" to if (recoleccion) equipos.map { e ->
                mapOf("nombre" to listOfNotNull(e["marca"], e["modelo"]).joinToString(" "), "serie_fin" to (e["mac"] as? String)?.takeLast(5)) } else null,
            "marcas" to mapOf("en_camino" to r["fecha_en_ruta"], "llegue" to r["inicio"]),
            "exige_llegada" to true, "de_red" to false, "permite_sin_entrar" to false,
            // Solo en reparación y ya en el domicilio.
            "cambiar_equipo" to (esReparacion(r) && r["inicio"] != null), "cambiar_equipo_motivos" to motivosCambio,
            "pasos" to pasos, "siguiente" to faltan.firstOrNull()?.get("clave"),
            "final" to mapOf("listo" to faltan.isEmpty(), "texto" to if (faltan.isEmpty()) "Todo listo: ya puedes cerrar el reporte" else "Faltan ${faltan.size} pasos")))
    }

    /** La posición del técnico en el domicilio; sin coordenadas o con precisión peor que 50 m no se acepta. */
    private fun ubicacionConfirmar(p: Peticion): Respuesta {
        val r = reporteDe(p, idReporte(p))
        val lat = p.campos["lat"] as? Number
        val lon = p.campos["lon"] as? Number
        if (lat == null || lon == null) throw Falla(400, "Sin ubicación: activa el GPS")
        val precision = (p.campos["precision_m"] as? Number)?.toDouble()
        if (precision != null && precision > 50) throw Falla(422, "Precisión de ${precision.toInt()} m: espera a que mejore el GPS")
        ubicacionesConfirmadas[(r["id"] as Number).toInt()] = mapOf("lat" to lat.toDouble(), "lon" to lon.toDouble(), "precision_m" to precision)
        return Respuesta(200, mapOf("ok" to true, "msg" to "Ubicación confirmada"))
    }

    /**
     * Cambio de equipo (multipart con foto): el equipo nuevo sale del stock del técnico y reemplaza al
     * CPE del servicio. La misma clave de idempotencia se aplica una vez y recibe la misma respuesta.
     */
    private fun cambiarEquipo(p: Peticion): Respuesta {
        val t = tecnico(p)
        if (p.metodo != "POST") throw Falla(405, "method_not_allowed")
        p.idem?.let { k -> respuestasCambio[k]?.let { return Respuesta(200, it) } }
        val partes = partes(p.cuerpo)
        val campo = { k: String -> partes.firstOrNull { it.first == k && it.second == null }?.third }
        val r = reporteDe(p, campo("id_reporte")?.toIntOrNull())
        if (!esReparacion(r) || r["inicio"] == null) throw Falla(409, "Primero marca tu llegada en un reporte de reparación")
        val motivo = campo("motivo")
        if (motivosCambio.none { it["clave"] == motivo }) throw Falla(400, "Motivo inválido")
        val foto = partes.firstOrNull { it.first == "foto" && it.second != null } ?: throw Falla(400, "Falta la foto del equipo")
        val idEquipo = campo("idequipo")?.toIntOrNull()
        val pr = prestamos.firstOrNull { (it["id_tecnico"] as Number).toInt() == t.id && (it["id_equipo"] as? Number)?.toInt() == idEquipo }
            ?: throw Falla(400, "El equipo no está en tu stock")
        val s = serviciosInfo.getValue((r["id_servicio"] as Number).toInt())
        @Suppress("UNCHECKED_CAST") val retirados = (s["equipos"] as List<Map<String, Any?>>).filter { it["es_cpe"] == true }
        prestamos.remove(pr)
        s["equipos"] = (s["equipos"] as List<*>) - retirados.toSet() + pr["equipo"]
        val ruta = "fotos/cambio_equipo/${r["id"]}_${cambiosEquipo.size + 1}.jpg".also { guardarFoto(it, foto.third) }
        cambiosEquipo += mapOf("id_reporte" to r["id"], "idequipo" to idEquipo, "motivo" to motivo, "nota" to campo("nota"), "foto" to ruta)
        val resp = mapOf("ok" to true, "id_reporte" to r["id"], "id_servicio" to s["id_servicio"], "mac" to pr["mac"],
            "retirados" to retirados.map { it["mac"] }, "foto" to url + ruta, "aviso" to "Entrega el equipo retirado en almacén")
        p.idem?.let { respuestasCambio[it] = resp }
        return Respuesta(200, resp)
    }

    // ── Mapa del servicio (pestaña Mapa del detalle): pin, NAP, cajas cercanas y ruta de fibra ──
    @Suppress("UNCHECKED_CAST") private val mapaSemilla = datos["mapa"] as Map<String, Any?>
    @Suppress("UNCHECKED_CAST")
    val naps: List<MutableMap<String, Any?>> = (mapaSemilla["naps"] as List<Map<String, Any?>>).map { it.toMutableMap() }
    /** Servicios con mapa: lat, lon, id_nap, ruta (intermedios [lon, lat]), adeudo y pagos. */
    @Suppress("UNCHECKED_CAST")
    val serviciosMapa: List<MutableMap<String, Any?>> = (mapaSemilla["servicios"] as List<Map<String, Any?>>).map { it.toMutableMap() }
    /** Avisos de ubicación simulada recibidos (corregir_ubicacion con simulado=true). */
    val ubicacionesSimuladas = mutableListOf<Map<String, Any?>>()

    private fun servicioMapa(id: Any?) = serviciosMapa.firstOrNull { numero(it["id_servicio"]) == numero(id) }
        ?: throw Falla(404, "Servicio no encontrado")

    /** El servicio de un reporte del técnico; otro técnico o un reporte de otro servicio: 403. */
    private fun servicioDelReporte(p: Peticion): MutableMap<String, Any?> {
        val t = tecnico(p)
        val s = servicioMapa(p.campos["id_servicio"])
        reportes.firstOrNull { numero(it["id"]) == numero(p.campos["id_reporte"]) && numero(it["id_tecnico"]) == t.id &&
            numero(it["id_servicio"]) == numero(s["id_servicio"]) } ?: throw Falla(403, "Servicio no asignado")
        return s
    }

    private fun nap(id: Any?) = naps.firstOrNull { numero(it["id"]) == numero(id) }

    /** Largo de la ruta: NAP → intermedios ([lon, lat]) → casa. */
    private fun largoRuta(n: Map<String, Any?>, ruta: List<List<Double>>, s: Map<String, Any?>): Int {
        val pts = listOf(listOf(n["lon"] as Double, n["lat"] as Double)) + ruta + listOf(listOf(s["lon"] as Double, s["lat"] as Double))
        return pts.zipWithNext { a, b -> metros(a[1], a[0], b[1], b[0]) }.sum()
    }

    @Suppress("UNCHECKED_CAST")
    private fun mapaServicio(p: Peticion): Respuesta {
        tecnico(p)
        val s = servicioMapa(p.texto("id_servicio"))
        val lat = s["lat"] as Double; val lon = s["lon"] as Double
        val actual = nap(s["id_nap"])
        val ruta = s["ruta"] as List<List<Double>>?
        val radio = (mapaSemilla["radio_cercanas_m"] as Double).toInt()
        val cercanas = naps.filter { it !== actual }.map { it to metros(lat, lon, it["lat"] as Double, it["lon"] as Double) }
            .filter { it.second <= radio }.sortedBy { it.second }.map { (n, d) -> n + ("distancia_m" to d) }
        val drop = if (actual != null && ruta != null) mapOf("id" to numero(s["id_servicio"]), "nombre" to "Drop ${actual["nap_code"]}",
            "coords" to listOf(listOf(actual["lon"], actual["lat"])) + ruta + listOf(listOf(lon, lat)), "longitud_m" to largoRuta(actual, ruta, s)) else null
        return Respuesta(200, mapOf("servicio" to mapOf("lat" to lat, "lon" to lon, "direccion" to s["direccion"]), "es_fibra" to true,
            "nap" to actual?.let { mapOf("id" to it["id"], "nombre" to it["full_code"], "lat" to it["lat"], "lon" to it["lon"], "ptos" to it["ptos"], "disp" to it["disp"]) },
            "nodo" to null, "drop" to drop, "naps_cercanas" to cercanas,
            "trayectoria" to mapOf("requerida" to true, "ok" to (drop != null), "motivo" to if (drop == null) "Sin ruta de fibra guardada" else null)))
    }

    /** Pasa el servicio a otra caja con puertos libres; la ruta de la caja anterior deja de valer. */
    private fun cambiarNap(p: Peticion): Respuesta = unaVez("cambiar_nap.php", p) {
        val s = servicioDelReporte(p)
        val nueva = nap(p.campos["id_nap_nueva"]) ?: throw Falla(404, "NAP no encontrada")
        if (numero(nueva["disp"])!! <= 0) throw Falla(409, "La caja ${nueva["nap_code"]} no tiene puertos libres")
        val anterior = nap(s["id_nap"])
        anterior?.let { it["disp"] = numero(it["disp"])!! + 1 }
        nueva["disp"] = numero(nueva["disp"])!! - 1
        s["id_nap"] = nueva["id"]; s["ruta"] = null
        Respuesta(200, mapOf("ok" to true, "nap_anterior" to anterior?.get("id"), "nap_nueva_id" to nueva["id"], "nap_nueva_codigo" to nueva["full_code"],
            "disp" to nueva["disp"], "ptos" to nueva["ptos"]))
    }

    @Suppress("UNCHECKED_CAST")
    private fun guardarRutaFo(p: Peticion): Respuesta = unaVez("guardar_ruta_fo.php", p) {
        val s = servicioDelReporte(p)
        val n = nap(s["id_nap"]) ?: throw Falla(409, "El servicio no tiene NAP asignada")
        if (numero(p.campos["id_nap"]) != numero(n["id"])) throw Falla(409, "La ruta no sale de la NAP del servicio")
        val ruta = (p.campos["intermedios"] as List<List<Number>>).map { pt -> pt.map { it.toDouble() } }
        val accion = if (s["ruta"] == null) "creada" else "actualizada"
        s["ruta"] = ruta
        Respuesta(200, mapOf("ok" to true, "cable_id" to numero(s["id_servicio"]), "accion" to accion, "longitud_m" to largoRuta(n, ruta, s), "puntos" to ruta.size))
    }

    /** Mueve el domicilio (GPS con precisión ≤ 30 m, o pin); un aviso de ubicación simulada solo se anota. */
    private fun corregirUbicacion(p: Peticion): Respuesta = unaVez("corregir_ubicacion.php", p) {
        val s = servicioDelReporte(p)
        val lat = (p.campos["lat"] as Number).toDouble(); val lon = (p.campos["lon"] as Number).toDouble()
        if (p.campos["simulado"] == true) { ubicacionesSimuladas += p.campos; return@unaVez Respuesta(200, mapOf("ok" to true, "lat" to s["lat"], "lon" to s["lon"], "moved_m" to 0)) }
        val prec = (p.campos["precision_m"] as? Number)?.toDouble()
        if (p.campos["fuente"] == "gps" && (prec == null || prec > 30.0)) throw Falla(400, "Precisión GPS insuficiente")
        val movido = metros(s["lat"] as Double, s["lon"] as Double, lat, lon)
        s["lat"] = lat; s["lon"] = lon
        Respuesta(200, mapOf("ok" to true, "lat" to lat, "lon" to lon, "moved_m" to movido, "fuente" to p.campos["fuente"],
            "aviso" to if (movido > 500) "Se movió más de 500 m: oficina lo revisará" else null))
    }

    // ── Evidencias, bitácora, firma y reportes cerrados (clave evidencias de la semilla) ─────────
    @Suppress("UNCHECKED_CAST") private val evidSemilla = datos["evidencias"] as Map<String, Any?>
    @Suppress("UNCHECKED_CAST") private val checklists = evidSemilla["checklists"] as Map<String, List<Map<String, Any?>>>
    @Suppress("UNCHECKED_CAST") private val grupos = evidSemilla["grupos"] as Map<String, String>
    /** Fotos de evidencia por reporte y campo, y firmas por reporte (rutas servidas aquí). */
    @Suppress("UNCHECKED_CAST") val fotosEvidencia = (evidSemilla["fotos"] as Map<String, Map<String, String>>)
        .mapValues { it.value.toMutableMap() }.toMutableMap()
    @Suppress("UNCHECKED_CAST") val firmas = (evidSemilla["firmas"] as Map<String, String>).toMutableMap()
    @Suppress("UNCHECKED_CAST") val comentarios = (evidSemilla["comentarios"] as Map<String, List<Map<String, Any?>>>)
        .mapValues { it.value.toMutableList() }.toMutableMap()
    @Suppress("UNCHECKED_CAST") private val cerrados = evidSemilla["cerrados"] as List<Map<String, Any?>>
    /** Lo recibido en cada foto de evidencia: reporte, campo y las partes de texto (GPS). */
    val evidenciasRecibidas = mutableListOf<Map<String, String>>()
    private val respuestasPorClave = mutableMapOf<String, Respuesta>()
    init { (fotosEvidencia.values.flatMap { it.values } + firmas.values).forEach { guardarFoto(it, "foto de semilla") } }

    private val evidenciaEndpoints: Map<String, (Peticion) -> Respuesta> get() = mapOf(
        "evidencia.php" to ::evidencia, "comentarios.php" to ::comentariosPhp, "firma.php" to ::firma,
        "reportes_servicio.php" to ::reportesServicio,
    )

    /** Un reporte asignado al técnico o uno cerrado de un servicio suyo; 403 si no. */
    private fun reporteOCerrado(p: Peticion, id: Int?): Map<String, Any?> {
        val t = tecnico(p)
        val r = reportes.firstOrNull { numero(it["id"]) == id } ?: cerrados.firstOrNull { numero(it["id"]) == id }
            ?: throw Falla(404, "Reporte no encontrado")
        val suyo = if (r in cerrados) reportes.any { numero(it["id_servicio"]) == numero(r["id_servicio"]) && numero(it["id_tecnico"]) == t.id }
            else numero(r["id_tecnico"]) == t.id
        if (!suyo) throw Falla(403, "Reporte no asignado")
        return r
    }
    private fun absoluta(ruta: String?) = ruta?.let { url + it }
    /** Un POST con una clave ya aplicada recibe la misma respuesta sin aplicarse otra vez. */
    private fun unaVez(archivo: String, p: Peticion, aplicar: () -> Respuesta): Respuesta {
        if (p.metodo != "POST") throw Falla(405, "method_not_allowed")
        val clave = p.idem?.let { "$archivo:$it" } ?: return aplicar()
        return respuestasPorClave[clave] ?: aplicar().also { respuestasPorClave[clave] = it }
    }
    private fun campoMultipart(p: Peticion): (String) -> String? {
        val partes = partes(p.cuerpo)
        // Sin partes es un formulario; con partes no se decodifica el cuerpo (trae bytes de la foto).
        return { k -> if (partes.isEmpty()) p.texto(k) else partes.firstOrNull { it.first == k && it.second == null }?.third }
    }
    private fun archivoMultipart(p: Peticion, nombre: String) = partes(p.cuerpo).firstOrNull { it.first == nombre && it.second != null }

    private fun evidencia(p: Peticion): Respuesta {
        if (p.metodo == "POST") return unaVez("evidencia.php", p) {
            val campo = campoMultipart(p)
            val id = campo("id_reporte")?.toIntOrNull()
            reporteOCerrado(p, id)
            val c = campo("campo") ?: throw Falla(400, "campo requerido")
            val foto = archivoMultipart(p, "foto") ?: throw Falla(400, "foto requerida")
            val ruta = "fotos/evidencias/${id}_${c}_${evidenciasRecibidas.size + 1}.jpg"
            guardarFoto(ruta, foto.third)
            fotosEvidencia.getOrPut(id.toString()) { mutableMapOf() }[c] = ruta
            evidenciasRecibidas += listOf("id_reporte", "campo", "lat", "lon", "precision_m", "gps_ts", "origen", "gps_simulado", "gps_previo", "gps_previo_s")
                .mapNotNull { k -> campo(k)?.let { k to it } }.toMap()
            Respuesta(200, mapOf("ok" to true, "foto" to absoluta(ruta)))
        }
        val id = p.query["id_reporte"]?.toIntOrNull()
        val r = reporteOCerrado(p, id)
        val tipo = numero(r["tipo_id"]).toString()
        val fotos = fotosEvidencia[id.toString()].orEmpty()
        val campos = checklists[tipo] ?: checklists.getValue("otro")
        val lista = campos.map { it + mapOf("completado" to (it["campo"] in fotos), "foto" to absoluta(fotos[it["campo"]])) }
        val oblig = lista.filter { it["requerido"] == true }
        val firmado = firmas.containsKey(id.toString())
        return Respuesta(200, mapOf(
            "grupo" to grupos[tipo], "checklist" to lista, "id_servicio" to numero(r["id_servicio"]),
            // La etiqueta física de la caja, en los servicios de fibra.
            "etiqueta" to serviciosInfo[numero(r["id_servicio"])]?.takeIf { it["fibra"] == true }?.let {
                mapOf("actual" to etiquetas[numero(r["id_servicio"])], "editable" to true, "texto" to "Número del letrero de la caja del cliente") },
            "pin" to r["lat"]?.let { mapOf("lat" to r["lat"], "lon" to r["lon"]) }, "exige_llegada" to true,
            "resumen" to mapOf("total_obligatorias" to oblig.size, "completadas_obligatorias" to oblig.count { it["completado"] == true },
                "total_items" to lista.size, "completados_total" to lista.count { it["completado"] == true },
                "faltantes" to oblig.filter { it["completado"] != true }.map { it["label"] },
                "firma_ok" to firmado, "completo" to (oblig.all { it["completado"] == true } && firmado)),
            "visita" to mapOf("obligatorias" to oblig.map { mapOf("campo" to it["campo"], "label" to it["label"]) },
                "tomadas" to fotos.keys.toList(), "sin_entrar" to null, "permite_sin_entrar" to true),
        ))
    }

    private fun comentariosPhp(p: Peticion): Respuesta {
        if (p.metodo == "POST") return unaVez("comentarios.php", p) {
            val t = tecnico(p)
            val campo = campoMultipart(p)
            val id = campo("id_reporte")?.toIntOrNull()
            reporteOCerrado(p, id)
            val n = comentarios.values.sumOf { it.size } + 1
            val foto = archivoMultipart(p, "foto")?.let { f -> "fotos/comentarios/${id}_$n.jpg".also { guardarFoto(it, f.third) } }
            comentarios.getOrPut(id.toString()) { mutableListOf() } += mapOf("id" to 100 + n, "texto" to campo("comentario"),
                "fecha" to ahora(), "id_usuario" to t.id, "autor" to t.nombre, "fotos" to listOfNotNull(foto), "es_tecnico" to true)
            Respuesta(200, mapOf("ok" to true, "id_comentario" to 100 + n, "archivo" to absoluta(foto)))
        }
        val id = p.query["id_reporte"]?.toIntOrNull()
        val r = reporteOCerrado(p, id)
        val lista = comentarios[id.toString()].orEmpty().map { c -> c + ("fotos" to (c["fotos"] as List<*>).map { absoluta(it as String) }) }
        return Respuesta(200, mapOf("comentarios" to lista, "firma" to absoluta(firmas[id.toString()]), "id_servicio" to numero(r["id_servicio"])))
    }

    private fun firma(p: Peticion): Respuesta = unaVez("firma.php", p) {
        val campo = campoMultipart(p)
        val id = campo("id_reporte")?.toIntOrNull()
        val r = reporteOCerrado(p, id)
        val png = archivoMultipart(p, "firma") ?: throw Falla(400, "firma requerida")
        if (!png.third.contains("PNG")) throw Falla(400, "La firma debe ser PNG")
        val ruta = "fotos/firmas/$id.png"
        guardarFoto(ruta, png.third)
        firmas[id.toString()] = ruta
        Respuesta(200, mapOf("ok" to true, "firma" to ruta, "url" to absoluta(ruta), "instalacion" to (grupos[numero(r["tipo_id"]).toString()] == "instalacion")))
    }

    private fun reportesServicio(p: Peticion): Respuesta {
        val t = tecnico(p)
        val idServicio = p.query["id_servicio"]?.toIntOrNull()
        if (reportes.none { numero(it["id_servicio"]) == idServicio && numero(it["id_tecnico"]) == t.id }) throw Falla(403, "Servicio no asignado a ti")
        return Respuesta(200, mapOf("cerrados" to cerrados.filter { numero(it["id_servicio"]) == idServicio && numero(it["id"]) != p.query["actual"]?.toIntOrNull() }
            .map { it + ("tiene_firma" to firmas.containsKey(numero(it["id"]).toString())) }))
    }

    // ── Mapa de red: mapa_red.php (con versión), ce_paso.php, sitio_racks.php, calles_paquete.php ──
    @Suppress("UNCHECKED_CAST") private val redSemilla = datos["mapa_red"] as Map<String, Any?>
    @Suppress("UNCHECKED_CAST") private val redCajas = (redSemilla["cajas"] as List<Map<String, Any?>>).map { it.toMutableMap() }.toMutableList()
    @Suppress("UNCHECKED_CAST") private val redCables = (redSemilla["cables"] as List<Map<String, Any?>>).map { it.toMutableMap() }.toMutableList()
    /** Versión de los datos de la red: cambia con cada cierre puesto o borrado. */
    var redVersion = redSemilla["version"] as String
    private var redCambios = 0
    val redCablesN get() = redCables.size

    /** Con la versión que ya tiene la app responde `sin_cambios`; si no, la red completa. */
    private fun mapaRed(p: Peticion): Respuesta {
        tecnico(p)
        if (p.query["v"] == redVersion) return Respuesta(200, mapOf("ok" to true, "sin_cambios" to true, "version" to redVersion))
        return Respuesta(200, mapOf("ok" to true, "version" to redVersion, "generado" to redSemilla["generado"],
            "sitios" to redSemilla["sitios"], "cajas" to redCajas, "cables" to redCables))
    }

    /** `poner`: parte la fibra en el vértice más cercano con un cierre de paso; `borrar`: la vuelve a unir. */
    @Suppress("UNCHECKED_CAST")
    private fun cePaso(p: Peticion): Respuesta {
        tecnico(p)
        fun ruta(c: Map<String, Any?>) = (c["ruta"] as? List<List<Double>>).orEmpty()
        val r = when (p.texto("op")) {
            "poner" -> {
                val cable = redCables.firstOrNull { numero(it["id"]) == numero(p.campos["id_cable"]) } ?: throw Falla(404, "Cable no encontrado")
                val lat = p.campos["lat"] as Double; val lon = p.campos["lon"] as Double
                val puntos = ruta(cable).ifEmpty { throw Falla(409, "El cable no tiene ruta") }
                val i = puntos.indices.minBy { (puntos[it][0] - lat).let { d -> d * d } + (puntos[it][1] - lon).let { d -> d * d } }.coerceIn(0, puntos.size - 2)
                val id = 900 + ++redCambios
                redCajas += mutableMapOf("id" to id, "nombre" to "CE $id", "tipo" to "CE", "estado" to "existente", "lat" to lat, "lon" to lon,
                    "de_paso" to 1, "mia" to 1, "nota" to p.campos["nota"])
                val nuevo = (cable + mapOf("id" to id + 1000, "a" to id, "sa" to null, "ruta" to listOf(listOf(lat, lon)) + puntos.drop(i + 1))).toMutableMap()
                cable["ruta"] = puntos.take(i + 1) + listOf(listOf(lat, lon)); cable["b"] = id; cable["sb"] = null
                redCables += nuevo
                mapOf("ok" to true, "id" to id, "nombre" to "CE $id", "lat" to lat, "lon" to lon, "id_cable" to cable["id"],
                    "nombre_cable" to cable["nombre"], "segmento_a" to cable["id"], "segmento_b" to nuevo["id"])
            }
            "borrar" -> {
                val id = numero(p.campos["id"])
                val ce = redCajas.firstOrNull { numero(it["id"]) == id && numero(it["de_paso"]) == 1 } ?: throw Falla(404, "No es un cierre de paso")
                val antes = redCables.first { numero(it["b"]) == id }; val despues = redCables.first { numero(it["a"]) == id }
                antes["ruta"] = ruta(antes) + ruta(despues).drop(1); antes["b"] = despues["b"]; antes["sb"] = despues["sb"]
                redCables.remove(despues); redCajas.remove(ce); redCambios++
                mapOf("ok" to true, "id" to id, "cable_unido" to antes["id"])
            }
            else -> throw Falla(400, "op desconocida")
        }
        redVersion = "r1.$redCambios"
        return Respuesta(200, r)
    }

    @Suppress("UNCHECKED_CAST")
    private fun sitioRacks(p: Peticion): Respuesta {
        tecnico(p)
        val s = (datos["sitio_racks"] as Map<String, Any?>)[p.query["id"]] as? Map<String, Any?> ?: return Respuesta(200, mapOf("ok" to false, "error" to "Sitio sin racks"))
        return Respuesta(200, mapOf("ok" to true) + s)
    }

    /** El paquete de calles: un MBTiles (SQLite) que el stub arma con teselas lisas sobre la zona de la red. */
    private val callesArchivo: ByteArray by lazy {
        @Suppress("UNCHECKED_CAST") val c = datos["calles_paquete"] as Map<String, Any?>
        val f = java.io.File.createTempFile("calles", ".mbtiles").apply { delete(); deleteOnExit() }
        val db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(f, null)
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)")
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
        for ((k, v) in listOf("name" to "calles", "format" to "png", "version" to c["version"])) db.execSQL("INSERT INTO metadata VALUES (?, ?)", arrayOf(k, v))
        val png = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(512, 512, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val lat = Math.toRadians(18.805); val lon = -98.949
        for (z in numero(c["minzoom"])!!..numero(c["maxzoom"])!!) {
            val n = 1 shl z
            val x = ((lon + 180) / 360 * n).toInt(); val y = ((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n).toInt()
            db.execSQL("INSERT INTO tiles VALUES (?, ?, ?, ?)", arrayOf(z, x, n - 1 - y, png))
        }
        db.close()
        f.readBytes()
    }

    private fun callesPaquete(p: Peticion): Respuesta {
        tecnico(p)
        if (p.query["bajar"] != null) return Respuesta(200, callesArchivo)
        @Suppress("UNCHECKED_CAST") val c = datos["calles_paquete"] as Map<String, Any?>
        val sha = java.security.MessageDigest.getInstance("SHA-256").digest(callesArchivo).joinToString("") { "%02x".format(it) }
        return Respuesta(200, mapOf("ok" to true, "disponible" to true, "version" to c["version"], "bytes" to callesArchivo.size,
            "sha256" to sha, "minzoom" to c["minzoom"], "maxzoom" to c["maxzoom"]))
    }

    // ── caja_fotos.php: fotos de cada caja de la red (GET la lista, POST multipart guarda una) ──
    /** Fotos guardadas por id de caja. */
    @Suppress("UNCHECKED_CAST") val cajaFotos = (datos["caja_fotos"] as Map<String, List<Map<String, Any?>>>)
        .mapValues { it.value.toMutableList() }.toMutableMap()
    init { cajaFotos.values.flatten().forEach { guardarFoto(it["url"] as String, "foto de semilla") } }

    /** Las fotos de la caja `id`, la más nueva primero; con POST (una vez por clave) guarda la del part `foto`. */
    private fun cajaFotosPhp(p: Peticion): Respuesta {
        val t = tecnico(p)
        fun conUrl(f: Map<String, Any?>) = f + ("url" to absoluta(f["url"] as String))
        if (p.metodo == "POST") return unaVez("caja_fotos.php", p) {
            val campo = campoMultipart(p)
            val id = numero(cajaPedida(campo("id")?.toIntOrNull())["id"])
            val foto = archivoMultipart(p, "foto") ?: throw Falla(400, "foto requerida")
            val n = cajaFotos.values.sumOf { it.size } + 1
            val ruta = "fotos/cajas/${id}_$n.jpg"
            guardarFoto(ruta, foto.third)
            val nueva = mapOf("id" to n, "url" to ruta, "fecha" to ahora(), "subio" to t.nombre,
                "lat" to campo("lat")?.toDoubleOrNull(), "lon" to campo("lon")?.toDoubleOrNull())
            cajaFotos.getOrPut(id.toString()) { mutableListOf() }.add(0, nueva)
            Respuesta(200, mapOf("ok" to true, "foto" to conUrl(nueva)))
        }
        val id = numero(cajaPedida(p.query["id"]?.toIntOrNull())["id"])
        return Respuesta(200, mapOf("ok" to true, "fotos" to cajaFotos[id.toString()].orEmpty().map(::conUrl)))
    }

    // ── caja_vivo.php: los servicios de una caja con su lectura, sólo a quien está cerca (clave caja_vivo) ──
    @Suppress("UNCHECKED_CAST") private val vivoSemilla = datos["caja_vivo"] as Map<String, Any?>

    /** Metros de lat/lon a la caja; sin ubicación o más lejos que `limite_m` no van los servicios. */
    @Suppress("UNCHECKED_CAST")
    private fun cajaVivo(p: Peticion): Respuesta {
        tecnico(p)
        val c = cajaPedida(numero(p.query["id"]))
        val lat = p.query["lat"]?.toDoubleOrNull(); val lon = p.query["lon"]?.toDoubleOrNull()
        val m = if (lat != null && lon != null) metros(lat, lon, c["lat"] as Double, c["lon"] as Double).toDouble() else null
        val limite = vivoSemilla["limite_m"] as Double
        val permitido = m != null && m <= limite
        val servicios = (vivoSemilla["servicios"] as List<Map<String, Any?>>).filter { numero(it["id_caja"]) == numero(c["id"]) }.map { it - "id_caja" }
        val estados = listOf("en_linea", "sin_energia", "sin_fibra", "caida")
        val resumen = estados.associateWith { e -> servicios.count { it["estado"] == e } } + ("sin_dato" to servicios.count { it["estado"] !in estados })
        return Respuesta(200, mapOf("ok" to true, "caja" to mapOf("id" to c["id"], "nombre" to c["nombre"], "letrero" to c["letrero"]),
            "metros" to m, "limite" to limite, "permitido" to permitido, "leido" to ahora("yyyy-MM-dd'T'HH:mm:ss"),
            "cada_ping" to vivoSemilla["cada_ping"], "cada_senal" to vivoSemilla["cada_senal"],
            "resumen" to resumen.takeIf { permitido }, "servicios" to servicios.takeIf { permitido }))
    }

    // ── Caja por dentro: caja_dentro.php (cables, splitters y uniones) y otdr.php (dónde cae una medición) ──
    @Suppress("UNCHECKED_CAST") private val dentroSemilla = datos["caja_dentro"] as Map<String, Map<String, Any?>>
    private fun redCaja(id: Int?) = redCajas.firstOrNull { numero(it["id"]) == id }
    /** La caja que pide la petición; 404 si no está en la red. */
    private fun cajaPedida(id: Int?) = redCaja(id) ?: throw Falla(404, "Caja no encontrada")

    /** Puntos [lat, lon] del cable: su ruta o, sin ella, la recta entre las cajas (o sitios) de sus extremos. */
    @Suppress("UNCHECKED_CAST")
    private fun puntosCable(c: Map<String, Any?>): List<List<Double>> {
        val ruta = (c["ruta"] as? List<List<Double>>).orEmpty()
        if (ruta.size >= 2) return ruta
        fun extremo(caja: String, sitio: String) = redCaja(numero(c[caja]))?.let { listOf(it["lat"] as Double, it["lon"] as Double) }
            ?: (redSemilla["sitios"] as List<Map<String, Any?>>).firstOrNull { numero(it["id"]) == numero(c[sitio]) }?.let { listOf(it["lat"] as Double, it["lon"] as Double) }
        return listOfNotNull(extremo("a", "sa"), extremo("b", "sb"))
    }

    /** Nombre del otro extremo del cable visto desde la caja. */
    private fun otroExtremo(c: Map<String, Any?>, id: Int?): String? =
        redCaja(numero(if (numero(c["a"]) == id) c["b"] else c["a"]))?.get("nombre") as String?

    @Suppress("UNCHECKED_CAST")
    private fun cajaDentro(p: Peticion): Respuesta {
        tecnico(p)
        val id = p.query["id"]?.toIntOrNull()
        val caja = cajaPedida(id)
        val d = dentroSemilla[id.toString()].orEmpty()
        val rumbos = (d["rumbos"] as? Map<String, String>).orEmpty()
        // Los cables de la caja son los de la red que llegan a ella o salen de ella.
        val cables = redCables.filter { numero(it["a"]) == id || numero(it["b"]) == id }.map { c ->
            val pts = puntosCable(c)
            mapOf("id" to numero(c["id"]), "nombre" to c["nombre"], "tipo" to c["tipo"], "estado" to c["estado"], "hilos" to numero(c["hilos"]),
                "metros" to (numero(c["metros"]) ?: pts.zipWithNext { x, y -> metros(x[0], x[1], y[0], y[1]) }.sum()),
                "otro" to otroExtremo(c, id), "rumbo" to rumbos[numero(c["id"]).toString()], "tramo" to pts)
        }
        return Respuesta(200, mapOf("ok" to true, "caja" to caja.filterKeys { it in setOf("id", "nombre", "letrero", "tipo", "estado", "lat", "lon") },
            "cables" to cables, "splitters" to d["splitters"].orEmptyList(), "uniones" to d["uniones"].orEmptyList(), "luz" to d["luz"]))
    }
    private fun Any?.orEmptyList() = this as? List<*> ?: emptyList<Any?>()

    /** Recorre el cable desde la caja (sentido 0) o desde el otro extremo (1) y ubica los metros `d` sobre su ruta. */
    private fun otdr(p: Peticion): Respuesta {
        tecnico(p)
        val idCaja = p.query["caja"]?.toIntOrNull()
        val caja = cajaPedida(idCaja)
        val cable = redCables.firstOrNull { numero(it["id"]) == p.query["cable"]?.toIntOrNull() } ?: throw Falla(404, "Cable no encontrado")
        if (numero(cable["a"]) != idCaja && numero(cable["b"]) != idCaja) throw Falla(404, "El cable no pasa por esta caja")
        val hilo = p.query["hilo"]?.toIntOrNull()?.takeIf { it in 1..(numero(cable["hilos"]) ?: 1) } ?: throw Falla(400, "Hilo fuera del cable")
        val sentido = p.query["sentido"]?.toIntOrNull()?.coerceIn(0, 1) ?: 0
        val lambda = p.query["lambda"]?.toIntOrNull() ?: 1550
        val otro = otroExtremo(cable, idCaja) ?: "la punta del cable"
        // La ruta empieza en la caja; con sentido 1, en el otro extremo.
        val desdeCaja = puntosCable(cable).let { if (numero(cable["b"]) == idCaja) it.reversed() else it }
        val pts = if (sentido == 0) desdeCaja else desdeCaja.reversed()
        val (ini, fin) = if (sentido == 0) caja["nombre"] as String to otro else otro to caja["nombre"] as String
        val tramos = pts.zipWithNext { x, y -> metros(x[0], x[1], y[0], y[1]) }
        val total = tramos.sum().toDouble()
        val dbKm = if (lambda == 1310) 0.35 else 0.25
        fun evento(nombre: String, pt: List<Double>, m: Double) = mapOf("nombre" to nombre, "lat" to pt[0], "lon" to pt[1], "m" to m, "m_fibra" to m,
            "perdida_db" to m / 1000 * dbKm, "tipo" to "caja")
        val d = p.query["d"]?.toDoubleOrNull()
        val punto = d?.let { m ->
            if (m > total) return@let mapOf("fuera" to true, "texto" to "La medición (${m.toInt()} m) pasa del final del cable (${total.toInt()} m).")
            var resto = m; var i = 0
            while (i < tramos.size - 1 && resto > tramos[i]) { resto -= tramos[i]; i++ }
            val t = if (tramos[i] == 0) 0.0 else (resto / tramos[i]).coerceIn(0.0, 1.0)
            val lat = pts[i][0] + (pts[i + 1][0] - pts[i][0]) * t; val lon = pts[i][1] + (pts[i + 1][1] - pts[i][1]) * t
            val coord = "%.6f, %.6f".format(java.util.Locale.US, lat, lon)
            mapOf("fuera" to false, "lat" to lat, "lon" to lon, "m_fibra" to m, "coordenadas" to coord,
                "texto" to "La medición cae a ${m.toInt()} m de $ini", "cable_hilo" to "${cable["nombre"]} · hilo $hilo",
                "globo" to mapOf("titulo" to "✂ Aquí cae la medición", "lineas" to listOf("${m.toInt()} m desde $ini", "faltan ${(total - m).toInt()} m a $fin")))
        }
        return Respuesta(200, mapOf("ok" to true, "sentido" to sentido, "lambda" to lambda, "lambdas" to listOf(1310, 1550), "d" to d,
            "opciones" to listOf(mapOf("texto" to "Desde ${caja["nombre"]}"), mapOf("texto" to "Desde $otro")),
            "de_a" to "$ini → $fin · ${total.toInt()} m", "total_m" to total, "total_fibra_m" to total, "linea" to pts,
            "partida" to mapOf("tipo" to "caja", "texto" to ini, "lat" to pts.first()[0], "lon" to pts.first()[1]),
            "fin" to mapOf("tipo" to "caja", "texto" to fin, "lat" to pts.last()[0], "lon" to pts.last()[1]),
            "eventos" to listOf(evento(ini, pts.first(), 0.0), evento(fin, pts.last(), total)), "punto" to punto))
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
