package com.vellanix.apptecs.ui.detalle.tabs

/** Mensaje cuando la ruta queda pendiente por falta de señal. */
const val MSG_PENDIENTE_SIN_SENAL = "Pendiente de enviar (sin señal)"

/** Tope de precisión (m) para aceptar un punto. */
const val GPS_PRECISION_MAX_M = 25.0
/** Umbral de precisión (m) de bloqueo. */
const val GPS_PRECISION_BLOQUEO_M = 30.0

/** Reintentos de lectura GPS, ventana de cada lectura y pausa entre intentos. */
private const val GPS_REINTENTOS = 3
/**
 * Worst case per read: 3 × 15 s plus 2 pauses × 2 s = 49 s.
 */
private const val GPS_VENTANA_MS = 15_000L
private const val GPS_PAUSA_ENTRE_INTENTOS_MS = 2_000L
