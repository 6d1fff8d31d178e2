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
        endpoints["incidencias.php"] = ::incidencias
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
    private fun ahora() = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ')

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
                    "fotos" to fotos, "creado_en" to ahora(), "autor" to t.id)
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
                    "abierta" to true, "fecha_inicio" to ahora(), "descripcion" to campo("descripcion"), "responsable" to t.nombre,
                    "equipo" to listOf(t.id), "timeline" to mutableListOf<MutableMap<String, Any?>>().apply {
                        if (fotos.isNotEmpty()) add(mutableMapOf("id" to id * 1000, "tipo" to "Nota", "texto" to null, "fotos" to fotos, "creado_en" to ahora(), "autor" to t.id)) })
                Respuesta(200, mapOf("ok" to true, "id" to id, "fotos" to fotos.size, "mensaje" to "Falla registrada"))
            }
            else -> throw Falla(400, "op inválida")
        }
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
