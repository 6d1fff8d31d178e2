package com.vellanix.apptecs.ui.antena

import com.vellanix.apptecs.data.antena.AntenaCpe

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.filterNotNull

/** Bloque continuo mientras está conectada: rellena "vivo" con el monitoreo en vivo. */
internal class ConectadaBlock(
    private val cpe: AntenaCpe,
    private val model: AntenaViewModel,
) {
    /**
     * Suspends for as long as the collection lasts; each emission replaces only vivo.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // El StateFlow nunca termina: la recolección dura hasta que se cancela el scope.
        cpe.vivo.filterNotNull().collect(VivoCollector(model))
    }
}
