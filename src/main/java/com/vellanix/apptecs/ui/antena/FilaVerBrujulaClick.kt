/*
 * Click handler that forwards the sector's id to the compass callback, with the sector fixed when
 * the handler is created.
 */
package com.vellanix.apptecs.ui.antena

import com.vellanix.apptecs.data.antena.AntenaSectorDto

private class FilaVerBrujulaClick(
    private val onVerBrujula: (Int) -> Unit,
    private val sector: AntenaSectorDto
) : () -> Unit {
    override fun invoke() {
        onVerBrujula.invoke(sector.id)
    }
}
