/*
 * Callback that stores the chosen evidence in shared mutable state, so composables that read that
 * state recompose with the new value.
 */
package com.vellanix.apptecs.ui.radar

import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.dto.RadarEvidenciaDto

internal class RadarDetalleViewerSetter(
    private val viewerEvidencia: MutableState<RadarEvidenciaDto?>,
) : (RadarEvidenciaDto) -> Unit {
    override fun invoke(evidencia: RadarEvidenciaDto) {
        viewerEvidencia.value = evidencia
    }
}
