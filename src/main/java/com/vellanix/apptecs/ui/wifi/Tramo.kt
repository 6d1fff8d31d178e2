package com.vellanix.apptecs.ui.wifi

/**
 * Tramo de canales de [ini] a [fin], con sus [marcas] y las marcas [grandes].
 */
internal class Tramo(val ini: Int, val fin: Int, val marcas: List<Int>, val grandes: Set<Int>)
