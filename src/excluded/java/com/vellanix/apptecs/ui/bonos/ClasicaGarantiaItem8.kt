/*
 * Renders one GarantiaBonoDto row of a lazy list: invoke hands GarantiaCard the indexed entry, the
 * response's motivos, a ClasicaGarantiaApelar built from that entry and apelando, and
 * onOpenReporte.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.dto.GarantiaBonoDto
import com.vellanix.apptecs.data.api.dto.MisBonosResponse

/**
 * Every row rendered through this instance receives the same apelando state object.
 */
class ClasicaGarantiaItem8(private val items: List<GarantiaBonoDto>, private val d: MisBonosResponse, private val onOpenReporte: (GarantiaBonoDto) -> Unit, private val apelando: MutableState<Boolean>) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        val dto = items[index]
        GarantiaCard(
            dto, d.motivos,
            ClasicaGarantiaApelar(dto, apelando), onOpenReporte)
    }
}
