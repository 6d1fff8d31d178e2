/*
 * Holds a read-only channel number paired with an integer range.
 */
package com.vellanix.apptecs.ui.wifi

internal class CandidatoCanal(val canal: Int, val rango: IntRange)
