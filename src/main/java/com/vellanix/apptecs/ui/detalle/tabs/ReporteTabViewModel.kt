package com.vellanix.apptecs.ui.detalle.tabs

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.repo.ComentariosRepository
import com.vellanix.apptecs.data.repo.EvidenciaRepository
import com.vellanix.apptecs.data.repo.EvidenciaUploader
import com.vellanix.apptecs.data.repo.mensajeDelServidor
import com.vellanix.apptecs.data.sync.PendingRepository
import com.vellanix.apptecs.data.sync.SyncEvents
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

class ReporteTabViewModel(app: Application) : AndroidViewModel(app) {

    private val repo = ComentariosRepository(app)
    private val evidencias = EvidenciaRepository(app)
    private val pendientes = PendingRepository(app)

    private val _state = MutableStateFlow(ReporteTabUiState())
    val state: StateFlow<ReporteTabUiState> = _state.asStateFlow()

    private var idReporte: Int = 0
    private var idServicio: Int = 0
    private var cargandoReporte: Int = 0

    init {
        // El drenaje re-sincroniza la bitácora: refleja aquí al instante lo
        // que se acaba de mandar de la cola (firma, comentario con foto).
        viewModelScope.launch {
            // Only "comentario" and "firma" drains reload the log; other kinds are ignored.
            SyncEvents.drained.collect { drained ->
                if (drained in setOf("comentario", "firma")) load()
            }
        }
    }

    /** Carga la bitácora del reporte. Se llama al abrir el tab. */
    fun setReporte(id: Int, idSvc: Int = 0) {
        // Reopening the same report does nothing; ids of zero or less are ignored.
        if (id == idReporte || id <= 0) return
        idReporte = id
        // Clears the previous report's missing-photo and not-entered state before loading the new
        // one.
        _state.value = _state.value.copy(faltanFotos = emptyList(), sinEntrar = false, permiteSinEntrar = true)
        // An idSvc of 0 keeps the service already stored.
        if (idSvc > 0) idServicio = idSvc
        load()
        loadCerrados()
    }

    /** Carga los reportes cerrados del servicio. */
    fun loadCerrados() {
        if (idReporte <= 0 || idServicio <= 0) return
        viewModelScope.launch {
            repo.reportesCerrados(idServicio, idReporte).onSuccess { _state.value = _state.value.copy(cerrados = it) }
        }
    }

    fun load() {
        // A call made while a load of the same report is running is dropped, not queued.
        if (idReporte <= 0 || (_state.value.loading && cargandoReporte == idReporte)) return
        val id = idReporte
        cargandoReporte = id
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true, error = null)
            repo.listWithFirma(id)
                .onSuccess { (lista, s) ->
                    if (id != idReporte) return@onSuccess
                    _state.value = _state.value.copy(comentarios = lista, firma = s, loading = false)
                }
                .onFailure { e ->
                    if (id != idReporte) return@onFailure
                    _state.value = _state.value.copy(
                        loading = false,
                        error = e.localizedMessage ?: "Error al cargar comentarios",
                    )
                }
        }
    }

    /**
     * Envía un comentario por foto: el primero lleva el texto y los demás
     * indican "Foto N de M". Se detiene en el primer envío que falle.
     */
    fun addConFotos(texto: String, fotos: List<File>, onSuccess: () -> Unit) {
        // The sending flag is shared with add and declararSinEntrar, so only one send runs at a
        // time.
        if (idReporte <= 0 || _state.value.sending) return
        if (texto.isBlank() || fotos.isEmpty()) {
            _state.value = _state.value.copy(error = "Escribe el comentario y agrega al menos una foto")
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(sending = true, error = null)
            var error: Throwable? = null
            for ((i, foto) in fotos.withIndex()) {
                // With 3 photos the bodies are texto, "Foto 2 de 3" and "Foto 3 de 3".
                val cuerpo = if (i == 0) texto else "Foto ${i + 1} de ${fotos.size}"
                val r = repo.add(idReporte, cuerpo, foto)
                // Photos sent before the failure stay on the server; the reload below shows them.
                if (r.isFailure) { error = r.exceptionOrNull(); break }
            }
            if (error == null) {
                _state.value = _state.value.copy(
                    sending = false,
                    info = if (fotos.size > 1) "Comentario enviado con ${fotos.size} fotos" else "Comentario enviado"
                )
                // onSuccess runs before the reload starts.
                onSuccess(); load()
            } else {
                _state.value = _state.value.copy(sending = false,
                    error = mensajeDelServidor(error!!) ?: error!!.localizedMessage ?: "Error al enviar")
                load()
            }
        }
    }

    /** Agrega un comentario con foto opcional. */
    fun add(texto: String, foto: File?, onSuccess: () -> Unit) {
        // Un doble toque rápido no debe meterse el mismo mensaje dos veces.
        if (idReporte <= 0 || _state.value.sending) return
        if (texto.isBlank() && foto == null) {
            _state.value = _state.value.copy(error = "Escribe algo o adjunta una foto")
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(sending = true, error = null)
            repo.add(idReporte, texto, foto)
                .onSuccess {
                    _state.value = _state.value.copy(sending = false, info = "Comentario enviado")
                    onSuccess(); load()
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        sending = false, error = mensajeDelServidor(e) ?: e.localizedMessage ?: "Error al enviar"
                    )
                }
        }
    }

    /**
     * Revisa qué fotos obligatorias faltan antes de abrir la firma. Si no falta
     * ninguna, o la consulta falla o tarda más de 6 s, abre la firma.
     */
    fun intentarFirmar(onPuede: () -> Unit) {
        // Guards against a second check starting while one is running; the flag is cleared once it
        // finishes.
        if (idReporte <= 0 || _state.value.revisandoFirma) return
        viewModelScope.launch {
            _state.value = _state.value.copy(revisandoFirma = true)
            val faltantes = withTimeoutOrNull(6_000) {
                runCatching { fotosQueFaltan() }.getOrDefault(emptyList())
            } ?: emptyList() // timeout o error → firma libremente
            _state.value = _state.value.copy(faltanFotos = faltantes, revisandoFirma = false)
            if (faltantes.isEmpty()) onPuede()
        }
    }

    private suspend fun fotosQueFaltan(): List<String> {
        // If the checklist fails or has no visit, nothing is reported missing and signing goes
        // ahead.
        val cl = evidencias.checklist(idReporte).getOrNull()?.visita ?: return emptyList()
        val tomadas = HashSet(cl.tomadas)
        _state.value = _state.value.copy(permiteSinEntrar = cl.permite_sin_entrar)
        // Not entering only applies when the checklist allows it; either the server record or the
        // local flag turns it on.
        var sinEntrar = cl.permite_sin_entrar && (cl.sin_entrar != null || _state.value.sinEntrar)
        // Las fotos que se están subiendo o siguen en cola cuentan como tomadas.
        EvidenciaUploader.enCurso.value
            .filter { it.idReporte == idReporte }
            .forEach { tomadas += it.campo }
        pendientes.all().forEach { p ->
            val j = runCatching { JSONObject(p.bodyJson ?: "") }.getOrNull() ?: return@forEach
            if (j.optInt("id_reporte") != idReporte) return@forEach
            when (p.kind) {
                "evidencia" -> if (p.nextAttemptAt != Long.MAX_VALUE) { // acción descartada: no cuenta
                    j.optString("campo").takeIf { it.isNotBlank() }?.let { tomadas += it }
                }
                "comentario" -> {
                    // This prefix must match the text that declararSinEntrar sends, so a queued
                    // declaration counts before the server reflects it.
                    if (cl.permite_sin_entrar && j.optString("comentario").startsWith("No entré al domicilio")) sinEntrar = true
                    // A queued comment counts as the "comentario" photo only if its file list is
                    // non-empty; "[]" means no files.
                    if (p.nextAttemptAt != Long.MAX_VALUE && !p.filePaths.isNullOrBlank() && p.filePaths != "[]") {
                        tomadas += "comentario"
                    }
                }
            }
        }
        if (sinEntrar) {
            // Sin entrar al domicilio basta con cualquier foto.
            return if (tomadas.isEmpty()) listOf("una foto de lo que arreglaste o de la fachada") else emptyList()
        }
        // Returns the labels of required fields whose campo was not taken, in checklist order.
        return cl.obligatorias.filter { !tomadas.contains(it.campo) }.map { it.label }
    }

    /** Cierra el aviso de fotos faltantes. */
    fun cerrarFaltanFotos() { _state.value = _state.value.copy(faltanFotos = emptyList()) }

    /**
     * Anota en el reporte "No entré al domicilio" con el motivo elegido y
     * recalcula las fotos que faltan.
     */
    fun declararSinEntrar(motivo: String) {
        if (idReporte <= 0 || _state.value.sending) return
        viewModelScope.launch {
            _state.value = _state.value.copy(sending = true, error = null)
            repo.add(idReporte, "No entré al domicilio: $motivo", null)
                .onSuccess {
                    _state.value = _state.value.copy(
                        sending = false, info = "Anotado en el reporte",
                        sinEntrar = true,
                    )
                    // This runs after sinEntrar is set above, so the recount already uses the
                    // relaxed rule.
                    _state.value = _state.value.copy(faltanFotos = runCatching { fotosQueFaltan() }.getOrDefault(emptyList()))
                    load()
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(sending = false,
                        error = mensajeDelServidor(e) ?: e.localizedMessage ?: "Error al enviar")
                }
        }
    }

    fun consumeInfo() { _state.value = _state.value.copy(info = null) }
    fun consumeError() { _state.value = _state.value.copy(error = null) }

    companion object {
        const val SIN_ENTRAR = "No entré al domicilio"
    }
}
