package com.vellanix.apptecs.data.sync

/**
 * Identificadores estables del campo `kind` de la cola de pendientes. Se
 * mapean 1:1 a las acciones que persisten. Mantener valores ESTABLES
 * aunque el endpoint cambie; la persistencia existente depende de esto.
 */
object PendingKind {
    /**
     * Deprecated values stay because already persisted rows may still carry these strings.
     */
    @Deprecated("cerrar.php responde 410 desde julio 2026; el cierre de reporte se retiró de la app")
    const val CERRAR_REPORTE   = "cerrar_reporte"
    const val INICIAR_RUTA     = "iniciar_ruta"
    const val LLEGUE           = "llegue"
    @Deprecated("el cobro en efectivo se retiró de la app; solo queda vincular pago Clip")
    const val REGISTRAR_PAGO   = "registrar_pago"
    @Deprecated("el cobro en efectivo se retiró de la app; solo queda vincular pago Clip")
    const val CANCELAR_PAGO    = "cancelar_pago"
    @Deprecated("reemplazado por incidencias.php (INCIDENCIA_CREAR/INCIDENCIA_COMENTAR)")
    const val INCIDENTE        = "incidente"
    /**
     * These are new strings rather than a reuse of "incidente", so queued rows of the old kind
     * remain distinguishable.
     */
    const val INCIDENCIA_CREAR     = "incidencia_crear"
    const val INCIDENCIA_COMENTAR  = "incidencia_comentar"
    const val SET_ETIQUETA     = "set_etiqueta"
    const val SOLICITAR_CORTE  = "solicitar_corte"
    const val DESPEGAR         = "despegar"
    const val COMENTARIO       = "comentario"
    const val CORREGIR_UBICACION = "corregir_ubicacion"
    const val EVIDENCIA        = "evidencia"
    const val FIRMA            = "firma"
    const val CAJA_FOTO        = "caja_foto"
    const val ASIGNAR_EQUIPO       = "asignar_equipo"
    const val ACTUALIZAR_TELEFONO  = "actualizar_telefono"
    const val ANTENA_EVENTO       = "antena_evento"
    const val ANTENA_SURVEY       = "antena_survey"
    const val CAMBIAR_EQUIPO       = "cambiar_equipo"
    const val CAMBIAR_NAP          = "cambiar_nap"
    const val GUARDAR_RUTA_FO      = "guardar_ruta_fo"
    const val APLICAR_CLIP         = "aplicar_clip"

    /** Kinds de acciones retiradas de la app. */
    val RETIRED: Set<String> = setOf(
        CERRAR_REPORTE, REGISTRAR_PAGO, CANCELAR_PAGO, INCIDENTE,
    )
}
