package com.vellanix.apptecs.ui.perfil

/** Qué hacer con la cola de pendientes al aplicar la sesión entrante. */
enum class AccionCola {
    /** No hay cola: nada que hacer. */
    NADA,
    /** El dueño guardado de la cola (id > 0) es el mismo usuario que inicia sesión:
     * la cola se conserva y se reintenta con la sesión nueva. */
    REINTENTAR,
    /** Dueño desconocido, no válido (id <= 0) o distinto: descartar la cola. Podrían ser
     * acciones de OTRO usuario. */
    DESCARTAR
}
