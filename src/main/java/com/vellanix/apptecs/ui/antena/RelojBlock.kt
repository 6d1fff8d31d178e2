/*
 * Adds one to escaneoSeg in the UI state each second until the scope stops. The first increment
 * comes after one second, so the value counts whole elapsed seconds.
 */
package com.vellanix.apptecs.ui.antena

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive

/** Bloque corto: cuenta el tiempo mientras sigue escaneando. */
internal class RelojBlock(private val model: AntenaViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(1000)
            model._ui.update { it.copy(escaneoSeg = it.escaneoSeg + 1) }
        }
    }
}
