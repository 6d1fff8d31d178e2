package com.vellanix.apptecs.ui.detalle.tabs

// Distancia de aviso de ubicación, en metros.
private const val AVISO_UBICACION_M = 150.0

// Tiempo mínimo que se muestra el estado de lectura.
private const val LEYENDO_MIN_MS = 700L

// Campos de foto que validan la ubicación.
internal val CAMPOS_VALIDAN_UBICACION = setOf("fachada", "modem")

/** Nivel de la señal de instalación según la última lectura. */
val EvidenciasUiState.senalNivel: SenalNivel
    get() {
        // A local copy lets the null check below smart-cast the property.
        val senal = senal
        return when {
            // Covers both no reading and a reading without a value.
            senal?.valor == null -> SenalNivel.SIN_LECTURA
            // Any state other than "ok" counts as needing review.
            senal.estado == "ok" -> SenalNivel.PASA
            else -> SenalNivel.REVISAR
        }
    }
