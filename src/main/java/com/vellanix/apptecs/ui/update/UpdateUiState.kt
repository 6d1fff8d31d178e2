package com.vellanix.apptecs.ui.update

import com.vellanix.apptecs.data.api.dto.VersionInfo

/**
 * Estado del diálogo de auto-actualización. Inmutable: los cambios se hacen con copias nuevas.
 */
data class UpdateUiState(
    val phase: UpdatePhase = UpdatePhase.Idle,
    /** true cuando hay un diálogo que mostrar. */
    val shown: Boolean = false,
    /** Versión remota ofrecida. */
    val remote: VersionInfo? = null,
    /** true si la actualización es obligatoria. */
    val forced: Boolean = false,
    /** Texto de error. */
    val error: String? = null,
    /** Progreso de la descarga; null = desconocido. */
    val progreso: Int? = null,
)
