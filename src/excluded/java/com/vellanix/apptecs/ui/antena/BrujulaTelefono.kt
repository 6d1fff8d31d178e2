package com.vellanix.apptecs.ui.antena

/** Estado del sensor de rumbo del TELÉFONO para la brújula.
 *  rumbo: null mientras no hay lectura.
 *  calibrar: pedir al usuario que calibre el sensor. */
data class BrujulaTelefono(val rumbo: Float?, val calibrar: Boolean)
