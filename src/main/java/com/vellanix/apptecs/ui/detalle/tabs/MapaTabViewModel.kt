/*
 * Holds the map tab's UI state for one service and report and runs its actions through
 * MapaRepository and CorregirUbicacionRepository. Every action reads the single MapaUiState in
 * _state and replaces it with a copy, and coroutine results are written back the same way. Three
 * edit flows share that state: drawing a fiber route from the NAP to the home, relocating the home
 * pin, and taking a GPS fix that the user confirms before it is sent. setContext must run first,
 * because fetch and every send require positive ids. Successful sends refetch the map, while
 * results queued offline keep the locally updated copy.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import android.app.Application
import android.location.Location
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.api.dto.MapaDropDto
import com.vellanix.apptecs.data.api.dto.MapaNapCercanaDto
import com.vellanix.apptecs.data.api.dto.MapaResponse
import com.vellanix.apptecs.data.location.LocationOneShot
import com.vellanix.apptecs.data.location.esSimulada
import com.vellanix.apptecs.data.repo.CorregirResult
import com.vellanix.apptecs.data.repo.CorregirUbicacionRepository
import com.vellanix.apptecs.data.repo.MapaRepository
import com.vellanix.apptecs.data.sync.SyncEvents
import com.vellanix.apptecs.ui.detalle.tabs.mapa.distanciaMetros
import com.vellanix.apptecs.ui.detalle.tabs.mapa.longitudRutaM
import kotlin.math.ceil
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject
import retrofit2.HttpException

/** Mensaje cuando la ruta queda pendiente por falta de señal. */
const val MSG_PENDIENTE_SIN_SENAL = "Pendiente de enviar (sin señal)"

/** Tope de precisión (m) para aceptar un punto. */
const val GPS_PRECISION_MAX_M = 25.0
/** Umbral de precisión (m) de bloqueo. */
const val GPS_PRECISION_BLOQUEO_M = 30.0

/** Reintentos de lectura GPS, ventana de cada lectura y pausa entre intentos. */
private const val GPS_REINTENTOS = 3
private const val GPS_VENTANA_MS = 15_000L
private const val GPS_PAUSA_ENTRE_INTENTOS_MS = 2_000L

class MapaTabViewModel(app: Application) : AndroidViewModel(app) {
    private val repo = MapaRepository(app)
    private val corrRepo = CorregirUbicacionRepository(app)
    private val ctx = app.applicationContext
    /**
     * Holds the intermediate points present when drawing began, so hayCambiosSinGuardar can
     * compare against them; every exit from drawing clears it.
     */
    private var seedRuta: List<DoubleArray> = emptyList() // ruta con la que se abrió el editor

    private var idServicio: Int = 0
    private var idReporte: Int = 0
    private val _state = MutableStateFlow(MapaUiState())
    val state: StateFlow<MapaUiState> = _state.asStateFlow()

    init {
        // Al drenar la cola de corregir_ubicacion, refetch del mapa para reflejar
        // la ubicación actualizada.
        viewModelScope.launch {
            // aplicarCorreccion emits this same scope right after its own fetch; the loading guard
            // in fetch skips any call made while a fetch is still running.
            SyncEvents.drained.collect { scope ->
                if (scope == "corregir_ubicacion") fetch()
            }
        }
    }

    fun setContext(idServicio: Int, idReporte: Int) {
        // Repeating the same pair does nothing, so repeated calls do not refetch; a service id of
        // 0 stores the context but fetches nothing.
        if (this.idServicio == idServicio && this.idReporte == idReporte) return
        this.idServicio = idServicio
        this.idReporte = idReporte
        if (idServicio > 0) fetch()
    }

    fun fetch() {
        // Skips when no service is set or a fetch is already in flight, so overlapping callers
        // collapse into one request.
        if (idServicio <= 0 || _state.value.loading) return
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            repo.fetch(idServicio).onSuccess { r ->
                _state.value = _state.value.copy(
                    loading = false, mapa = r.mapa, fromCache = r.fromCache
                )
                // fromCache means the repository served the saved map; the user is told through
                // info, and error stays clear.
                if (r.fromCache) _state.value = _state.value.copy(
                    info = "Sin señal: se muestra el último mapa guardado"
                )
            }.onFailure { e ->
                _state.value = _state.value.copy(
                    loading = false, error = e.humanize()
                )
            }
        }
    }

    fun pedirCambioNap(nap: MapaNapCercanaDto) {
        _state.value = _state.value.copy(napACambiar = nap)
    }

    fun cancelarCambio() {
        _state.value = _state.value.copy(napACambiar = null)
    }

    fun confirmarCambioNap() {
        // Si salimos del modo dibujo para cambiar de NAP, descartar el borrador.
        if (_state.value.modoDibujar) seedRuta = emptyList()
        // Only runs after pedirCambioNap has stored a target; the shared sending flag also blocks
        // this while a GPS or relocation send is in flight.
        val target = _state.value.napACambiar ?: return
        if (idServicio <= 0 || idReporte <= 0 || _state.value.sending) return

        viewModelScope.launch {
            _state.value = _state.value.copy(sending = true, error = null)
            // On success the draft points are cleared only while drawing, and napCambiadaTick is
            // bumped so the UI can react even when the other fields are unchanged.
            repo.cambiarNap(idServicio, idReporte, target.id).onSuccess { r ->
                _state.value = _state.value.copy(
                    sending = false,
                    napACambiar = null,
                    puntosRuta = if (_state.value.modoDibujar) emptyList() else _state.value.puntosRuta,
                    napCambiadaTick = _state.value.napCambiadaTick + 1,
                    info = r.mensaje ?: "NAP cambiada a ${r.napCodigo ?: target.full_code ?: target.id}",
                )
                // A non-null mensaje is shown as is and skips the refetch; without one, the map is
                // reloaded to show the new NAP.
                if (r.mensaje == null) fetch()
            }.onFailure { e ->
                _state.value = _state.value.copy(
                    sending = false, error = e.humanize()
                )
            }
        }
    }

    fun toggleDibujar() {
        val s = _state.value
        if (s.modoDibujar) {
            // Leaving with edits only raises a confirmation; confirmarSalirDibujo or
            // cancelarSalirDibujo settles it.
            if (hayCambiosSinGuardar(s)) {
                _state.value = s.copy(confirmarSalirDibujo = true)
            } else {
                salirDibujo()
            }
        } else {
            if (s.mapa?.nap == null) {
                _state.value = s.copy(error = "Sin NAP asignada — no se puede editar ruta de fibra")
                return
            }
            // Drop coords come as [lon, lat] and include both ends; the first (NAP) and last
            // (home) are removed and the rest flipped to [lat, lon]. For example, 4 coords give 2
            // editable points, 2 coords give none, and entries with fewer than two values are
            // skipped.
            val inter = s.mapa.drop?.coords?.let { c ->
                if (c.size >= 2) c.subList(1, c.size - 1)
                    .filter { it.size >= 2 }
                    .map { doubleArrayOf(it[1], it[0]) }
                else emptyList()
            } ?: emptyList()
            // The seed and the working list start equal, so leaving without edits needs no
            // confirmation.
            seedRuta = inter
            _state.value = s.copy(modoDibujar = true, puntosRuta = inter)
        }
    }

    private fun hayCambiosSinGuardar(s: MapaUiState): Boolean {
        // Different lengths decide at once; equal lengths compare each [lat, lon] by content,
        // because DoubleArray equality is by reference.
        if (s.puntosRuta.size != seedRuta.size) return true
        return s.puntosRuta.indices.any { !s.puntosRuta[it].contentEquals(seedRuta[it]) }
    }

    private fun salirDibujo() {
        seedRuta = emptyList()
        _state.value = _state.value.copy(
            modoDibujar = false, puntosRuta = emptyList(), confirmarSalirDibujo = false
        )
    }

    fun confirmarSalirDibujo() = salirDibujo()

    fun cancelarSalirDibujo() {
        _state.value = _state.value.copy(confirmarSalirDibujo = false)
    }

    fun agregarPunto(lat: Double, lon: Double, radioM: Double = 0.0) {
        val s = _state.value
        if (!s.modoDibujar) return
        if (s.mapa?.nap == null) {
            _state.value = s.copy(info = "Primero toca la caja donde conectaste")
            return
        }
        // No permitir puntos pegados a la NAP ni al domicilio.
        // Umbral = max(3 m, radioM).
        val umbralM = radioM.coerceAtLeast(3.0)
        val napLat = s.mapa.nap.lat
        val napLon = s.mapa.nap.lon
        if (distanciaMetros(lat, lon, napLat, napLon) <= umbralM) {
            _state.value = s.copy(info = "La punta ya está pegada a la NAP")
            return
        }
        val servLat = s.mapa.servicio.lat
        val servLon = s.mapa.servicio.lon
        // The home is checked only when it has both coordinates; a home without them never blocks
        // a point.
        if (servLat != null && servLon != null &&
            distanciaMetros(lat, lon, servLat, servLon) <= umbralM) {
            _state.value = s.copy(info = "La punta ya está pegada al domicilio")
            return
        }
        // Points are stored as [lat, lon] and appended at the end, which is the point
        // deshacerPunto removes first.
        _state.value = s.copy(puntosRuta = s.puntosRuta + doubleArrayOf(lat, lon))
    }

    /**
     * Descarta el borrador: sale del modo edición sin guardar y cierra las confirmaciones
     * pendientes.
     */
    fun descartarBorrador() {
        seedRuta = emptyList()
        _state.value = _state.value.copy(
            modoDibujar = false, puntosRuta = emptyList(),
            confirmarGuardarRuta = false, confirmarSalirDibujo = false,
        )
    }

    /**
     * Reemplaza la lista completa de vértices intermedios (solo en modo dibujo).
     */
    fun establecerPuntos(lista: List<DoubleArray>) {
        // Ignored outside drawing mode; the list replaces the draft as given, without the NAP and
        // home distance checks of agregarPunto.
        if (!_state.value.modoDibujar) return
        _state.value = _state.value.copy(puntosRuta = lista)
    }

    /**
     * Entra al modo dibujo sin caja, con la ruta vacía.
     */
    fun iniciarEditorSinCaja() {
        if (_state.value.modoDibujar) return
        // With an empty seed, any point added before leaving counts as an unsaved change.
        seedRuta = emptyList()
        _state.value = _state.value.copy(modoDibujar = true, puntosRuta = emptyList())
    }

    fun deshacerPunto() {
        val pts = _state.value.puntosRuta
        if (pts.isEmpty()) return
        _state.value = _state.value.copy(puntosRuta = pts.dropLast(1))
    }

    fun limpiarRuta() {
        _state.value = _state.value.copy(puntosRuta = emptyList())
    }

    fun pedirConfirmacionGuardarRuta() {
        val s = _state.value
        // Confirmation is only offered when a NAP exists; guardarRuta checks again in case the map
        // has changed since.
        if (s.mapa?.nap == null) {
            _state.value = s.copy(error = "El servicio no tiene NAP asignada")
            return
        }
        _state.value = s.copy(confirmarGuardarRuta = true)
    }

    fun cancelarConfirmacionGuardarRuta() {
        _state.value = _state.value.copy(confirmarGuardarRuta = false)
    }

    fun guardarRuta() {
        val s = _state.value
        val nap = s.mapa?.nap ?: run {
            _state.value = s.copy(
                confirmarGuardarRuta = false,
                error = "El servicio no tiene NAP asignada — no se puede guardar la ruta"
            )
            return
        }
        // Requires both ids and no save already running; savingRuta is set in the coroutine,
        // starting from the snapshot s taken above.
        if (idServicio <= 0 || idReporte <= 0 || s.savingRuta) return

        viewModelScope.launch {
            _state.value = s.copy(savingRuta = true, confirmarGuardarRuta = false, error = null)
            // The points are captured before the request, so clearing puntosRuta afterwards does
            // not change the route drawn on the updated map.
            val intermedios = s.puntosRuta
            repo.guardarRuta(idServicio, idReporte, nap.id, intermedios).onSuccess { r ->
                val pendienteCola = r.mensaje != null
                // Example: accion "creada" with longitudM 123.4 gives "Ruta creada (123m)"; when
                // both are null the text is "Ruta guardada ()".
                val msg = when {
                    pendienteCola -> "Pendiente de enviar (sin señal)"
                    else -> "Ruta ${r.accion ?: "guardada"} (${r.longitudM?.let { "%.0f".format(it) + "m" } ?: ""})"
                }
                seedRuta = emptyList()   // ruta ya guardada: salir del modo dibujo sin recordar
                // Se pinta ya la ruta dibujada con longitud estimada; extremos = NAP + domicilio.
                val nuevoMapa = _state.value.mapa?.let { mapaConRuta(it, intermedios) }
                _state.value = _state.value.copy(
                    savingRuta = false,
                    mapa = nuevoMapa,
                    modoDibujar = false,
                    puntosRuta = emptyList(),
                    rutaGuardadaTick = _state.value.rutaGuardadaTick + 1,
                    info = msg,
                )
                if (!pendienteCola) fetch()
            }.onFailure { e ->
                _state.value = _state.value.copy(
                    savingRuta = false, error = e.humanize()
                )
            }
        }
    }

    /**
     * Copia de [m] con la ruta recién guardada: drop con la geometría
     * NAP → [inter] → domicilio y longitud estimada, y trayectoria marcada.
     */
    private fun mapaConRuta(m: MapaResponse, inter: List<DoubleArray>): MapaResponse {
        // Without a NAP the map is returned unchanged, because the route must start at the NAP.
        val nap = m.nap ?: return m
        val sLat = m.servicio.lat
        val sLon = m.servicio.lon
        // Coords [lon, lat].
        val coords = ArrayList<List<Double>>().apply {
            // Order is NAP, then the drawn points, then the home when it has coordinates; with no
            // drawn points and a known home, the result is a two-point line.
            add(listOf(nap.lon, nap.lat))
            inter.forEach { add(listOf(it[1], it[0])) } // dibujado es [lat,lng] → [lon,lat]
            if (sLat != null && sLon != null) add(listOf(sLon, sLat))
        }
        val longitudM = longitudRutaM(nap, inter, sLat, sLon)
        // Keeps the existing drop id and name, or uses 0 and null when there was no drop.
        val drop = MapaDropDto(m.drop?.id ?: 0, m.drop?.nombre, coords, longitudM)
        // Marks the trace as valid and clears its reason; it stays null when the map had no trace.
        val trayectoria = m.trayectoria?.copy(ok = true, motivo = null)
        return m.copy(drop = drop, trayectoria = trayectoria)
    }

    fun pedirUbicacionGps() {
        // GPS capture shares the sending flag with the other sends and also waits while a route
        // save is running.
        if (idServicio <= 0 || idReporte <= 0 || _state.value.savingRuta || _state.value.sending) return
        viewModelScope.launch {
            _state.value = _state.value.copy(sending = true, error = null)
            val loc = mejorUbicacionGps()
            if (loc == null) {
                _state.value = _state.value.copy(sending = false,
                    error = "No se pudo obtener tu ubicación. ¿Activaste GPS?")
                return@launch
            }
            // A mock location is reported in a separate coroutine whose result is ignored, and the
            // fix is refused so it never reaches the confirmation.
            if (esSimulada(loc)) {
                val acc = if (loc.hasAccuracy()) loc.accuracy.toDouble() else null
                viewModelScope.launch {
                    corrRepo.avisarUbicacionSimulada(
                        idServicio, idReporte, loc.latitude, loc.longitude, acc,
                    )
                }
                _state.value = _state.value.copy(sending = false,
                    error = "Tu teléfono está usando una ubicación simulada. " +
                        "Apágala en Opciones de desarrollador y vuelve a intentar.")
                return@launch
            }
            val prec = loc.takeIf { it.hasAccuracy() }?.accuracy?.toDouble()
            // Señal débil o sin precisión: avisar sin abrir el modal.
            if (!loc.hasAccuracy() || loc.accuracy > 30.0) {
                val precTxt = if (loc.hasAccuracy()) " (±${ceil(loc.accuracy).toInt()} m)" else ""
                _state.value = _state.value.copy(sending = false,
                    error = "Señal GPS débil$precTxt. " +
                        "Sal a un lugar abierto y vuelve a intentar.")
                return@launch
            }
            val svcLat = _state.value.mapa?.servicio?.lat
            val svcLon = _state.value.mapa?.servicio?.lon
            // Distance to the stored home in whole metres, truncated; null when the home has no
            // coordinates.
            val distDom = if (svcLat != null && svcLon != null)
                distanciaMetros(svcLat, svcLon, loc.latitude, loc.longitude).toInt() else null
            // Setting gpsPendiente opens the confirmation; nothing is sent until
            // confirmarUbicacionGps runs.
            _state.value = _state.value.copy(
                sending = false,
                gpsPendiente = GpsPendiente(loc.latitude, loc.longitude, prec, distDom),
            )
        }
    }

    /**
     * Muestreo acotado: toma el mejor fix en hasta ~15 s (hasta 3 reintentos cada 2 s).
     * Sale antes si alguno llega a ≤30 m o si un reintento no devuelve ubicación.
     */
    private suspend fun mejorUbicacionGps(): Location? {
        // Arranque rápido: primer fix inmediato, y solo si es pobre (>30 m) afinamos.
        var best = LocationOneShot.fetch(ctx) ?: return null
        // precisionDe ranks a fix without accuracy as worst, so such a first fix never returns
        // early here.
        if (precisionDe(best) <= 30.0) return best
        // Afinado acotado: hasta 15 s en total.
        val deadline = SystemClock.elapsedRealtime() + 15_000L
        // Trace: a first fix of 60 m, then 45 m, then 28 m returns the 28 m fix on the second
        // retry; three fixes above 30 m return the best of the four readings.
        repeat(3) {
            delay(2_000L)
            val restante = deadline - SystemClock.elapsedRealtime()
            // The 2 s pauses count toward the 15 s, so a slow retry can leave no time for the
            // remaining ones.
            if (restante <= 0L) return best
            // Cada lectura solo puede usar el tiempo restante.
            val fix = withTimeoutOrNull(restante) { LocationOneShot.fetch(ctx) } ?: return best
            // The comparison is strict, so on a tie the earlier fix is kept.
            if (precisionDe(fix) < precisionDe(best)) best = fix   // min(): se queda el mejor
            if (precisionDe(best) <= 30.0) return best
        }
        return best
    }

    /** Precisión efectiva: un fix SIN hasAccuracy ordena peor que cualquier fix real (no
     *  gana "mejor" por valer 0). */
    private fun precisionDe(l: Location?): Float =
        if (l != null && l.hasAccuracy()) l.accuracy else Float.MAX_VALUE

    fun cancelarUbicacionGps() {
        _state.value = _state.value.copy(gpsPendiente = null)
    }

    fun confirmarUbicacionGps() {
        // Only proceeds after pedirUbicacionGps has stored a pending fix.
        val p = _state.value.gpsPendiente ?: return
        if (idServicio <= 0 || idReporte <= 0 || _state.value.sending) return
        viewModelScope.launch {
            _state.value = _state.value.copy(sending = true, error = null)
            // The gps source sends the fix's accuracy, while the pin path in confirmarReubicar
            // sends null.
            corrRepo.corregir(idServicio, idReporte, p.lat, p.lon,
                fuente = "gps", precisionM = p.precisionM).onSuccess { res ->
                aplicarCorreccion(res, p.lat, p.lon, "Ubicación corregida")
                // aplicarCorreccion has already cleared sending; this then drops the pending fix
                // so the confirmation closes.
                _state.value = _state.value.copy(gpsPendiente = null)
            }.onFailure { e ->
                _state.value = _state.value.copy(sending = false, gpsPendiente = null,
                    error = e.humanize())
            }
        }
    }

    // --- Corregir ubicación: reubicar domicilio (modo tentativo → confirmar) ---

    /**
     * Aplica el resultado de corregir la ubicación del domicilio (servicio).
     * Si quedó pendiente (cola offline) no refetchea.
     */
    private fun aplicarCorreccion(res: CorregirResult,
                                  lat: Double, lon: Double, textoOk: String) {
        // Actualización optimista del domicilio.
        val cur = _state.value.mapa
        // The home moves locally before any refetch; with no map loaded, mapa stays null.
        val nuevo = cur?.copy(servicio = cur.servicio.copy(lat = lat, lon = lon))
        val msg = if (res.pendiente) "Pendiente de enviar (sin señal)"
        else buildString {
            append(textoOk)
            // Example: movedM 12 with a blank aviso gives "Ubicación corregida (movió 12 m)".
            if (res.movedM != null) append(" (movió ${res.movedM} m)")
            if (!res.aviso.isNullOrBlank()) append(". ${res.aviso}")
        }
        // Limpia también el estado de reubicar.
        _state.value = _state.value.copy(mapa = nuevo ?: cur, sending = false,
            modoReubicar = false, ubicacionTentativa = null,
            confirmarReubicacion = false, info = msg)
        // Queued corrections keep the local pin; applied ones reload the map and announce the
        // drain so other listeners refetch too.
        if (!res.pendiente) {
            fetch()
            SyncEvents.emitDrained("corregir_ubicacion")
        }
    }

    fun actualizarMiUbicacion(lat: Double, lon: Double) {
        _state.value = _state.value.copy(miUbicacion = doubleArrayOf(lat, lon))
    }

    fun ciclarMapStyle() {
        // Cycles STREETS to SATELLITE to HYBRID and back to STREETS.
        val next = when (_state.value.mapStyle) {
            MapStyle.STREETS -> MapStyle.SATELLITE
            MapStyle.SATELLITE -> MapStyle.HYBRID
            MapStyle.HYBRID -> MapStyle.STREETS
        }
        _state.value = _state.value.copy(mapStyle = next)
    }

    fun toggleReubicar() {
        val s = _state.value
        if (s.modoReubicar) {
            _state.value = s.copy(modoReubicar = false, ubicacionTentativa = null,
                confirmarReubicacion = false)
        } else {
            val lat = s.mapa?.servicio?.lat
            val lon = s.mapa?.servicio?.lon
            if (lat == null || lon == null) {
                _state.value = s.copy(error = "El servicio no tiene coordenadas para reubicar")
                return
            }
            // Entering relocation drops drawing mode and its points without the unsaved-change
            // prompt, and starts the tentative pin at the current home.
            _state.value = s.copy(
                modoDibujar = false, puntosRuta = emptyList(),
                modoReubicar = true, ubicacionTentativa = doubleArrayOf(lat, lon))
        }
    }

    fun actualizarTentativa(lat: Double, lon: Double) {
        // Ignored unless relocating, so map taps outside that mode cannot set a pin.
        if (!_state.value.modoReubicar) return
        _state.value = _state.value.copy(ubicacionTentativa = doubleArrayOf(lat, lon))
    }

    fun pedirConfirmacionReubicar() {
        val s = _state.value
        val t = s.ubicacionTentativa ?: return
        if (!s.modoReubicar) return
        val cur = s.mapa?.servicio?.let { svc ->
            if (svc.lat != null && svc.lon != null)
                doubleArrayOf(svc.lat!!, svc.lon!!) else null
        }
        // A move under 1 m counts as no move; the check is skipped when the home has no
        // coordinates.
        if (cur != null && distanciaMetros(cur[0], cur[1], t[0], t[1]) < 1.0) {
            _state.value = s.copy(error = "No se movió el domicilio")
            return
        }
        _state.value = s.copy(confirmarReubicacion = true)
    }

    fun cancelarConfirmacionReubicar() {
        _state.value = _state.value.copy(confirmarReubicacion = false)
    }

    fun confirmarReubicar() {
        val s = _state.value
        val t = s.ubicacionTentativa ?: return
        if (idServicio <= 0 || idReporte <= 0 || s.sending) return
        viewModelScope.launch {
            _state.value = s.copy(sending = true, error = null)
            // On failure, relocation mode and the tentative pin are kept, so the user can confirm
            // again.
            corrRepo.corregir(idServicio, idReporte, t[0], t[1], fuente = "pin", precisionM = null)
                .onSuccess { res ->
                    aplicarCorreccion(res, t[0], t[1], "Domicilio reubicado")
                }.onFailure { e ->
                    _state.value = _state.value.copy(sending = false, confirmarReubicacion = false,
                        error = e.humanize())
                }
        }
    }

    fun centrarEnMi() {
        val s = _state.value
        if (!s.modoReubicar) return
        val mi = s.miUbicacion
        if (mi == null) {
            _state.value = s.copy(error =
                "Aún no tenemos tu ubicación. Activa el GPS y espera unos segundos.")
            return
        }
        // Centra el mapa en mi ubicación y mueve ahí el tentativo; centrarTick fuerza
        // re-centrar aunque el destino se repita.
        _state.value = s.copy(centrarEn = mi.copyOf(),
            ubicacionTentativa = mi.copyOf(),
            centrarTick = s.centrarTick + 1)
    }

    /**
     * Clearing after display means the same text set again later still produces a new state.
     */
    fun consumeInfo() { _state.value = _state.value.copy(info = null) }
    fun consumeError() { _state.value = _state.value.copy(error = null) }

    private fun Throwable.humanize(): String {
        // retrofit2.HttpException.message ya trae "HTTP <code> <codeStatusText>", no el body del
        // servidor; leemos response()?.errorBody()?.string() para capturar el payload JSON real.
        if (this is HttpException) {
            // Any failure while reading the body gives null, and the status-code mapping below is
            // used instead.
            val raw =
                try {
                    val resp = response()
                    val body = resp?.errorBody()?.string()
                    body
                } catch (_: Throwable) {
                    null
                }
            if (!raw.isNullOrBlank()) {
                try {
                    val json = JSONObject(raw)
                    // Se usa "error" y, si viene vacío, "msg".
                    val msg = json.optString("error", "").ifBlank { json.optString("msg", "") }
                    if (msg.isNotBlank()) return msg
                } catch (_: Throwable) {
                    // body no JSON: cae al mensaje genérico
                }
            }
            // Example: 503 gives "Error del servidor (503)" and 401 gives "Error HTTP 401".
            return when (code()) {
                404 -> "NAP o servicio no encontrado"
                400 -> "Datos inválidos"
                403 -> "Servicio no asignado"
                in 500..599 -> "Error del servidor (${code()})"
                else -> "Error HTTP ${code()}"
            }
        }
        // Non-HTTP failures use the exception's localized text and fall back to the fixed text
        // when that is null.
        return localizedMessage ?: "Error de red"
    }
}
