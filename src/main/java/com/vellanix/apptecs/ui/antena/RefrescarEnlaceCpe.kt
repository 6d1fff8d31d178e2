package com.vellanix.apptecs.ui.antena

import com.vellanix.apptecs.data.antena.AntenaCpe
import com.vellanix.apptecs.data.antena.CpeInfo
import kotlinx.coroutines.flow.update

/**
 * Relee la info (si falla se queda con la que ya había) y el enlace, y **publica el resultado a
 * la UI** (`_ui.update { copy(…) }`).
 */
internal suspend fun AntenaViewModel.refrescarEnlaceCpe(cpe: AntenaCpe, info: CpeInfo) {
        // A failed info read falls back to the given info; an error from enlace is not caught.
        val i = runCatching { cpe.info() }.getOrNull() ?: info
        val e = cpe.enlace(i)
        _ui.update { it.copy(info = i, enlace = e, cliente = sectorDeEnlace(e)) }
    }
