package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.api.dto.EtiquetaDto
import com.vellanix.apptecs.data.api.dto.EvidenciaItemDto
import com.vellanix.apptecs.data.api.dto.EvidenciaResumenDto
import com.vellanix.apptecs.data.api.dto.PinDto
import com.vellanix.apptecs.data.api.dto.SenalInstalacionDto

/**
 * Estado de la pestaña Evidencias: checklist del grupo [grupo], resumen,
 * fotos subiendo o en cola, PIN, aviso de ubicación, señal de instalación
 * y etiqueta del servicio.
 */
data class EvidenciasUiState(
    val grupo: String? = null,
    val checklist: List<EvidenciaItemDto> = emptyList(),
    val resumen: EvidenciaResumenDto? = null,
    val loading: Boolean = false,
    /** Nombres de evidencia con subida en curso. */
    val subiendo: Set<String> = emptySet(),
    /** Fotos tomadas a la espera de enviarse, por nombre de evidencia. */
    val enCola: Map<String, FotoEnCola> = emptyMap(),
    val info: String? = null,
    val error: String? = null,
    val pin: PinDto? = null,
    val avisoUbicacion: AvisoUbicacion? = null,
    /** Señal de instalación del teléfono. */
    val senal: SenalInstalacionDto? = null,
    val senalSinConexion: Boolean = false,
    val leyendoSenal: Boolean = false,
    val exigeLlegada: Boolean = false,
    val gpsSimulado: Boolean = false,
    /** Id del servicio. */
    val idServicio: Int? = null,
    val etiqueta: EtiquetaDto? = null,
    val guardandoEtiqueta: Boolean = false,
)
