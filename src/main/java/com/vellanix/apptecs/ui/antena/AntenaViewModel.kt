package com.vellanix.apptecs.ui.antena

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.antena.AntenaCpe
import com.vellanix.apptecs.data.antena.AntenaMath
import com.vellanix.apptecs.data.antena.AntenaNetwork
import com.vellanix.apptecs.data.antena.AntenaRepository
import com.vellanix.apptecs.data.antena.AntenaSectorDto
import com.vellanix.apptecs.data.antena.AntenaServicioDto
import com.vellanix.apptecs.data.antena.CpeInfo
import com.vellanix.apptecs.data.antena.Enlace
import com.vellanix.apptecs.data.antena.MarcaCpe
import com.vellanix.apptecs.data.antena.MikrotikCpe
import com.vellanix.apptecs.data.antena.Paso
import com.vellanix.apptecs.data.antena.Red
import com.vellanix.apptecs.data.antena.RosTrapException
import com.vellanix.apptecs.data.antena.Router8888
import com.vellanix.apptecs.data.antena.Salud
import com.vellanix.apptecs.data.antena.SshAuthException
import com.vellanix.apptecs.data.antena.SshCliente
import com.vellanix.apptecs.data.antena.UbiquitiCpe
import com.vellanix.apptecs.data.antena.Vivo
import com.vellanix.apptecs.data.location.LocationOneShot
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

/**
 * Modo Antena: conecta con la CPE del cliente por la WiFi del router (MikroTik por la API de
 * RouterOS, Ubiquiti por SSH), lee su info y su enlace, escanea las sectoriales del catálogo,
 * la engancha a la elegida, guía la alineación y revisa salud y router.
 */
class AntenaViewModel(app: Application, args: SavedStateHandle) : AndroidViewModel(app) {
    val idServicio: Int = args["idServicio"] ?: 0
    val idReporte: Int = args["idReporte"] ?: 0
    val repo = AntenaRepository(app)

    sealed interface Conexion {
        data object Inactiva : Conexion
        data class Conectando(val paso: String) : Conexion
        data object Conectada : Conexion
        data class Perdida(val mensaje: String, val reconectando: Boolean = false) : Conexion
        data class NoEncontrada(val titulo: String, val motivos: List<String>) : Conexion
        data class Rechazada(val mensaje: String) : Conexion
    }

    /** Una red del escaneo con su sector del catálogo (null si no es nuestra). */
    data class RedUi(val red: Red, val sector: AntenaSectorDto?, val score: Int, val rumbo: Float) {
        val mac: String get() = red.mac
        val ajena: Boolean get() = sector == null
    }

    data class Ubicacion(val lat: Double, val lon: Double)

    data class Alineacion(
        val sector: AntenaSectorDto? = null,
        val maximo: Int? = null,
        val esperada: Int? = null,
        val sinEsperada: String? = null,
        val historial: List<Int> = emptyList(),
        val rumboTorre: Float? = null,
        val distanciaM: Double? = null,
    )

    data class Ui(
        val conexion: Conexion = Conexion.Inactiva,
        val marca: MarcaCpe? = null,
        val info: CpeInfo? = null,
        val enlace: Enlace? = null,
        val vivo: Vivo? = null,
        val cliente: AntenaSectorDto? = null,
        val torre: AntenaSectorDto? = null,
        val sectores: List<AntenaSectorDto> = emptyList(),
        val catalogoVersion: String? = null,
        val servicio: AntenaServicioDto? = null,
        val redes: List<RedUi> = emptyList(),
        val escaneando: Boolean = false,
        val escaneoSeg: Int = 0,
        val escaneoTotal: Int = 0,
        val actualizandoCatalogo: Boolean = false,
        val ubicacion: Ubicacion? = null,
        val alineando: Boolean = false,
        val alineacion: Alineacion = Alineacion(),
        val salud: Salud? = null,
        val router: Router8888? = null,
        val ocupado: String? = null,
        val aviso: String? = null,
        val error: String? = null,
    )

    internal val _ui = MutableStateFlow(Ui())
    val ui: StateFlow<Ui> = _ui

    private var cpe: AntenaCpe? = null
    private val mutexCpe = Mutex()
    private var vivoJob: Job? = null
    private var alinearJob: Job? = null
    private var reconectarJob: Job? = null

    init {
        // Sin almacén de llaves (o sin red) se sigue con lo que haya: la conexión dice qué falta.
        viewModelScope.launch { runCatching { CargarLocalFirst(this@AntenaViewModel)(this) }; conectarAhora(silencioso = false) }
    }

    /** Catálogo, servicio y ubicación: lo guardado primero, luego refresca si está viejo. */
    suspend fun cargarLocal() {
        repo.refrescarSiViejo()
        val cat = repo.store.catalogo()
        val servicio = repo.refrescarServicio(idServicio)
        val loc = runCatching { LocationOneShot.ultimaConocida(getApplication(), 10 * 60_000L) }.getOrNull()
        val ubicacion = loc?.let { Ubicacion(it.latitude, it.longitude) }
            ?: servicio?.let { s -> s.lat?.let { la -> s.lon?.let { lo -> Ubicacion(la, lo) } } }
        _ui.update { it.copy(sectores = cat?.sectores.orEmpty(), catalogoVersion = cat?.version,
            servicio = servicio, ubicacion = ubicacion ?: it.ubicacion) }
    }

    fun actualizarCatalogo() {
        viewModelScope.launch {
            _ui.update { it.copy(actualizandoCatalogo = true) }
            val ok = repo.refrescar()
            cargarLocal()
            _ui.update { it.copy(actualizandoCatalogo = false,
                error = if (ok) null else "No se pudo actualizar el catálogo; queda el guardado") }
        }
    }

    fun conectar() { viewModelScope.launch { conectarAhora(silencioso = false) } }

    fun reintentarAhora() {
        reconectarJob?.cancel()
        conectar()
    }

    /** Busca la antena por la WiFi, entra con las credenciales del catálogo y lee su info. */
    suspend fun conectarAhora(silencioso: Boolean): Boolean {
        if (!silencioso) _ui.update { it.copy(conexion = Conexion.Conectando("Buscando la antena…"), error = null) }
        val cred = runCatching { repo.store.cred() }.getOrNull()
        if (cred == null) {
            _ui.update { it.copy(conexion = Conexion.NoEncontrada("Sin credenciales de antena",
                listOf("Conéctate a internet y actualiza el catálogo."))) }
            return false
        }
        val red = AntenaNetwork.wifi(getApplication())
        if (red.network == null) {
            _ui.update { it.copy(conexion = Conexion.NoEncontrada("No hay WiFi", listOf(
                "El teléfono debe estar en la WiFi del router conectado a la antena."))) }
            return false
        }
        val cpeServicio = _ui.value.servicio?.cpe
        val destinos = buildList {
            val ipServicio = cpeServicio?.ip
            if (ipServicio != null) add(AntenaNetwork.Destino(ipServicio, if (cpeServicio.marca == "mikrotik") 8728 else 22))
            add(AntenaNetwork.Destino(AntenaNetwork.IP_PLANTILLA, 8728))
            AntenaNetwork.IPS_UBNT.forEach { add(AntenaNetwork.Destino(it, 22)) }
        }.distinct()
        val abierto = AntenaNetwork.abiertos(red.socketFactory, destinos).firstOrNull()
        if (abierto == null) {
            _ui.update { it.copy(conexion = Conexion.NoEncontrada("No encontré la antena", listOf(
                "Revisa que el teléfono esté en la WiFi del router conectado a la antena.",
                "Revisa que la antena esté encendida y el cable bien puesto."))) }
            return false
        }
        if (!silencioso) _ui.update { it.copy(conexion = Conexion.Conectando("Entrando a la antena…")) }
        val nueva: AntenaCpe = try {
            if (abierto.port == 8728) {
                val api = AntenaNetwork.conectar(red.socketFactory, abierto.ip)
                val ok = cred.creds.any { c -> runCatching { api.login(c.usuario, c.clave) }.isSuccess }
                if (!ok) { api.close(); throw RosTrapException("invalid user name or password") }
                MikrotikCpe(api)
            } else {
                var ssh: SshCliente? = null
                var ultimo: Exception = SshAuthException("sin credenciales")
                for (c in cred.credsUbnt) {
                    ssh = try { SshCliente.conectar(red.socketFactory, abierto.ip, 22, c.usuario, c.clave) }
                    catch (e: SshAuthException) { ultimo = e; null }
                    if (ssh != null) break
                }
                UbiquitiCpe(ssh ?: throw ultimo)
            }
        } catch (e: Exception) {
            val msg = if (e is SshAuthException || e is RosTrapException) "La antena no aceptó la contraseña del catálogo"
                else "No se pudo entrar a la antena: ${e.message}"
            _ui.update { it.copy(conexion = Conexion.Rechazada(msg)) }
            return false
        }
        return try {
            val info = nueva.info()
            val enlace = nueva.enlace(info)
            cpe?.let { runCatching { it.close() } }
            cpe = nueva
            _ui.update { it.copy(conexion = Conexion.Conectada, marca = nueva.marca, info = info,
                enlace = enlace, cliente = sectorDeEnlace(enlace), error = null) }
            vivoJob?.cancel()
            vivoJob = viewModelScope.launch { ConectadaBlock(nueva, this@AntenaViewModel)(this) }
            repo.evento("conectar", "ok", idServicio, idReporte, cpeRef(), null)
            true
        } catch (e: Exception) {
            runCatching { nueva.close() }
            _ui.update { it.copy(conexion = Conexion.Perdida("Se cortó la lectura de la antena: ${e.message}")) }
            false
        }
    }

    /** Reconecta sola hasta 2 minutos tras perder la sesión. */
    private fun reconectarSola(inmediato: Boolean) {
        reconectarJob?.cancel()
        _ui.update { it.copy(conexion = Conexion.Perdida("Se perdió la conexión, reconectando…", reconectando = true)) }
        reconectarJob = viewModelScope.launch {
            ReconectarSolaBlock(inmediato, System.currentTimeMillis() + 120_000L, this@AntenaViewModel)(this)
        }
    }

    /** Corre [bloque] con la CPE conectada (una operación a la vez). Un fallo de red reconecta. */
    private fun operar(texto: String, bloque: suspend (AntenaCpe, CpeInfo) -> Unit) {
        val c = cpe ?: return
        val info = _ui.value.info ?: return
        viewModelScope.launch {
            _ui.update { it.copy(ocupado = texto, error = null, aviso = null) }
            try {
                mutexCpe.withLock { bloque(c, info) }
            } catch (e: IOException) {
                reconectarSola(inmediato = false)
            } catch (e: Exception) {
                _ui.update { it.copy(error = e.message ?: "Falló: $texto") }
            } finally {
                _ui.update { it.copy(ocupado = null) }
            }
        }
    }

    fun refrescarEnlace() = operar("Leyendo el enlace…") { c, info -> refrescarEnlaceCpe(c, info) }

    fun escanear() = operar("Buscando sectoriales…") { c, info ->
        _ui.update { it.copy(escaneando = true, escaneoSeg = 0, escaneoTotal = c.escaneoSeg) }
        try {
            val redes = coroutineScope {
                val reloj = launch { RelojBlock(this@AntenaViewModel)(this) }
                EscanearBlock(this@AntenaViewModel)(c, info).also { reloj.cancel() }
            }
            if (redes != null) {
                _ui.update { it.copy(redes = ordenar(redes.map(::armarRed))) }
                val u = _ui.value.ubicacion
                if (u != null) repo.survey(u.lat, u.lon, null, idServicio, info.board,
                    _ui.value.servicio?.cpe?.ganancia, redes.filter { it.signal != null }.map {
                        AntenaRepository.PuntoSurvey(it.ssid, it.mac, it.radioName, it.frecuencia, it.canal,
                            it.signal!!, it.snr, it.noiseFloor, sectorDe(it)?.id)
                    })
            }
        } finally {
            _ui.update { it.copy(escaneando = false) }
        }
    }

    private fun sectorDe(r: Red): AntenaSectorDto? = _ui.value.sectores.firstOrNull {
        it.ap_mac.equals(r.mac, ignoreCase = true) } ?: _ui.value.sectores.firstOrNull { it.ssid != null && it.ssid == r.ssid }

    fun armarRed(r: Red): RedUi {
        val s = sectorDe(r)
        val u = _ui.value.ubicacion
        val rumbo = if (s?.lat != null && s.lon != null && u != null) AntenaMath.rumbo(u.lat, u.lon, s.lat, s.lon) else 0f
        // Las nuestras primero; entre ellas la de mejor señal.
        val score = (if (s != null) 1000 else 0) + (r.signal ?: -120)
        return RedUi(r, s, score, rumbo)
    }

    fun ordenar(redes: List<RedUi>): List<RedUi> = redes.sortedWith(RedUiScoreComparator())

    /** Sector del catálogo al que está enganchada la CPE según su enlace. */
    fun sectorDeEnlace(e: Enlace): AntenaSectorDto? {
        if (!e.conectado) return null
        val s = _ui.value.sectores
        return s.firstOrNull { e.bssid != null && it.ap_mac.equals(e.bssid, ignoreCase = true) }
            ?: s.firstOrNull { e.ssid != null && it.ssid == e.ssid }
    }

    /** Un sector es incompatible si es de otra marca que la CPE (airMAX no engancha con MikroTik). */
    fun incompatible(sector: AntenaSectorDto?): Boolean =
        sector != null && _ui.value.marca == MarcaCpe.UBIQUITI && !sector.esUbiquiti

    fun seleccionarTorre(n: Int?) {
        val s = _ui.value.sectores.firstOrNull { it.id == n }
        _ui.update { it.copy(torre = s, alineacion = alineacionPara(s, it)) }
    }

    private fun alineacionPara(s: AntenaSectorDto?, u: Ui): Alineacion {
        val ub = u.ubicacion
        if (s == null || ub == null || s.lat == null || s.lon == null) return Alineacion(sector = s)
        val dist = AntenaMath.distanciaM(ub.lat, ub.lon, s.lat, s.lon)
        val gCpe = AntenaMath.gananciaCpe(u.servicio?.cpe?.ganancia, u.info?.board, u.info?.antennaGain)
        val sin = AntenaMath.motivoSinEsperada(s, ub.lat, ub.lon)
        return Alineacion(sector = s, esperada = if (sin == null) AntenaMath.senalEsperada(s, dist, gCpe) else null,
            sinEsperada = sin, rumboTorre = AntenaMath.rumbo(ub.lat, ub.lon, s.lat, s.lon), distanciaM = dist)
    }

    /** Engancha la CPE al SSID de [red] con regreso automático; confirma solo si verifica. */
    fun enganchar(red: RedUi) = operar("Enganchando a ${red.sector?.titulo ?: red.red.ssid}…") { c, info ->
        val ssid = red.red.ssid ?: error("La red no tiene SSID")
        val psk = repo.store.cred()?.psk ?: error("Sin clave de las sectoriales: actualiza el catálogo")
        val cambio = c.aplicarSsidConRegreso(info, ssid, psk)
        val v = c.verificar(info, ssid, { p -> _ui.update { it.copy(ocupado = textoPaso(p)) } }, timeoutSeg = 60)
        if (!v.registrada) {
            regresarEngancheOk(c, cambio)
            repo.evento("enganchar", "regreso", idServicio, idReporte, cpeRef(), JSONObject().put("ssid", ssid))
            error("No enganchó a $ssid: se regresó a ${cambio.ssidAntes ?: "la anterior"}")
        }
        c.confirmar(cambio)
        releerEnlaceCpe(c, info)
        val s = red.sector
        _ui.update { it.copy(torre = s ?: it.torre, alineacion = alineacionPara(s ?: it.torre, it),
            aviso = "Enganchada a ${s?.titulo ?: ssid}") }
        repo.evento("enganchar", "ok", idServicio, idReporte, cpeRef(), JSONObject().put("ssid", ssid).put("sector", s?.id))
    }

    private fun textoPaso(p: Paso) = when (p) {
        Paso.REGISTRO -> "Esperando que enganche…"
        Paso.IP -> "Esperando IP…"
        Paso.INTERNET -> "Probando internet…"
    }

    fun iniciarAlineacion() {
        val u = _ui.value
        val sector = u.torre ?: u.cliente
        _ui.update { it.copy(alineando = true, alineacion = alineacionPara(sector, it)) }
        val c = cpe ?: return
        alinearJob?.cancel()
        alinearJob = viewModelScope.launch {
            while (true) {
                val info = _ui.value.info ?: break
                val e = try { mutexCpe.withLock { c.enlace(info) } } catch (ex: IOException) { reconectarSola(false); break }
                _ui.update { st ->
                    val s = e.signal?.takeIf { e.conectado }
                    val al = st.alineacion
                    st.copy(enlace = e, alineacion = if (s == null) al else al.copy(
                        maximo = maxOf(al.maximo ?: s, s), historial = (al.historial + s).takeLast(90)))
                }
                delay(1000)
            }
        }
    }

    fun reiniciarMaximo() = _ui.update { it.copy(alineacion = it.alineacion.copy(maximo = null, historial = emptyList())) }

    fun terminarAlineacion() {
        alinearJob?.cancel()
        val u = _ui.value
        _ui.update { it.copy(alineando = false) }
        val e = u.enlace ?: return
        if (e.signal == null) return
        viewModelScope.launch { runCatching { terminarAlineacionOk(u.alineacion, e) } }
    }

    fun revisarSalud() = operar("Revisando la salud de la antena…") { c, info ->
        val s = revisarSaludCpe(c, info)
        _ui.update { it.copy(salud = s) }
    }

    fun revisarRouter() = operar("Revisando el router…") { c, info ->
        val r = revisarRouterCpe(c, info) ?: error("No se pudo leer el router")
        _ui.update { it.copy(router = r) }
    }

    /** Apunta la regla 8888 de la antena al router en [ip]. */
    fun apuntar8888(ip: String) = operar("Apuntando al router $ip…") { c, info ->
        val estado = _ui.value.router ?: revisarRouterCpe(c, info) ?: error("No se pudo leer el router")
        if (ApuntarVerificacion(estado, ip, this)(c, info)) {
            _ui.update { it.copy(router = revisarRouterCpe(c, info), aviso = "Regla 8888 apuntada a $ip") }
            repo.evento("apuntar8888", "ok", idServicio, idReporte, cpeRef(), JSONObject().put("ip", ip))
        }
    }

    fun hostnameSugerido(): String = _ui.value.servicio?.hostname
        ?: _ui.value.info?.identity ?: "CLI-$idServicio"

    /** Ubiquiti: graba la plantilla del catálogo con [ssid] y [nombre] y reinicia la antena. */
    fun reconfigurarDesdeCero(ssid: String, nombre: String) = operar("Configurando desde cero…") { c, info ->
        val ubnt = c as? UbiquitiCpe ?: error("Configurar desde cero es solo para Ubiquiti")
        val cred = repo.store.cred() ?: error("Sin credenciales: actualiza el catálogo")
        val plantilla = cred.plantillasUbnt[info.board] ?: cred.plantillasUbnt.values.firstOrNull()
            ?: error("El catálogo no trae plantilla para ${info.board}")
        ubnt.reconfigurarDesdeCero(plantilla, nombre, ssid, cred.psk)
        repo.evento("desde_cero", "ok", idServicio, idReporte, cpeRef(),
            JSONObject().put("ssid", ssid).put("hostname", nombre))
        _ui.update { it.copy(aviso = "Configurada desde cero: $nombre en $ssid. La antena se reinicia.") }
        reconectarSola(inmediato = false)
    }

    fun cpeRef(): AntenaRepository.CpeRef? = _ui.value.info?.let { AntenaRepository.CpeRef(it.mac, it.board, it.version) }

    override fun onCleared() {
        cpe?.let { runCatching { it.close() } }
    }
}
