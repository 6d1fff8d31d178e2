package com.vellanix.apptecs.ui.antena

import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.vellanix.apptecs.data.antena.Enlace
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

/**
 * Espera a que haya un [Enlace].
 */
private suspend fun awaitEnlace(uiAct: State<AntenaViewModel.Ui>): Enlace =
    snapshotFlow { uiAct.value.enlace }.filterNotNull().first()
