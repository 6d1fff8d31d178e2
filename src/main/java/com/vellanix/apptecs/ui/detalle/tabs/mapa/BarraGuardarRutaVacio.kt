/*
 * Shared no-op callback that does nothing when invoked.
 */
package com.vellanix.apptecs.ui.detalle.tabs.mapa

internal val BarraGuardarRutaVacio: () -> Unit = {}
