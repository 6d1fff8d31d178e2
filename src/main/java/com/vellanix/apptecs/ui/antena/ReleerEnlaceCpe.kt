package com.vellanix.apptecs.ui.antena

import com.vellanix.apptecs.data.antena.AntenaCpe
import com.vellanix.apptecs.data.antena.CpeInfo
import com.vellanix.apptecs.data.antena.Enlace
import kotlinx.coroutines.flow.update

/**
 * Relee la info (si falla se queda con la que ya había) y el enlace, **publica el resultado a la UI**
 * (`_ui.update { info, enlace, cliente }`) y devuelve el enlace leído.
 */
internal suspend fun AntenaViewModel.releerEnlaceCpe(cpe: AntenaCpe, info: CpeInfo): Enlace {
        // Only the info read is guarded; a failed read reuses the passed info.
        val i = runCatching { cpe.info() }.getOrNull() ?: info
        val e = cpe.enlace(i)
        // All three fields change in one update, keeping cliente consistent with enlace.
        _ui.update { it.copy(info = i, enlace = e, cliente = sectorDeEnlace(e)) }
        return e
    }
