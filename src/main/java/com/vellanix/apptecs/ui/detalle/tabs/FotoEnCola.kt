/*
 * Pairs a queued photo's path with a failure flag, kept in enCola by evidence name.
 */
package com.vellanix.apptecs.ui.detalle.tabs

data class FotoEnCola(val path: String, val fallo: Boolean)
