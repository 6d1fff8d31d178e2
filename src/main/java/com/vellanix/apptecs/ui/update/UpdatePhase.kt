package com.vellanix.apptecs.ui.update

/** Fases de la auto-actualización. */
enum class UpdatePhase {
    /**
     * Default phase of UpdateUiState, paired there with shown false.
     */
    Idle,              // nada que mostrar
    Prompt,            // ofrecer actualizar
    NeedsPermission,   // falta permiso para instalar
    Downloading,       // descargando
    Failed,            // error
}
