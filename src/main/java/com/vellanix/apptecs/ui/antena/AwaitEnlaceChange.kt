package com.vellanix.apptecs.ui.antena

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.vellanix.apptecs.data.antena.Enlace
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * Espera a que [AntenaViewModel.Ui.enlace] sea un objeto distinto de [prev].
 */
private suspend fun awaitEnlaceChange(
    uiAct: State<AntenaViewModel.Ui>,
    prev: Enlace,
): Enlace =
    snapshotFlow { uiAct.value.enlace }
        .filterNotNull()
        .first { it !== prev }
