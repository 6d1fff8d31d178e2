/*
 * A row of three values; ocupada is nullable, so it may be true, false or null.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

class FilaHoja(val ocupada: Boolean?, val titulo: String, val detalle: String)
