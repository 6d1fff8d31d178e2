/*
 * Draws one row of a lazy list. Given an index, the invoke extension looks up the GarantiaBonoDto
 * and shows a GarantiaCard with the response's motivos. The appeal action writes that dto into
 * apelandoDelegate, and the report action passes through unchanged.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.vellanix.apptecs.data.api.dto.GarantiaBonoDto
import com.vellanix.apptecs.data.api.dto.MisBonosResponse

private class GarantiaItemContent(
    private val items: List<GarantiaBonoDto>,
    private val response: MisBonosResponse,
    private val onOpenReporte: (GarantiaBonoDto) -> Unit,
    private val apelandoDelegate: MutableState<GarantiaBonoDto?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // index must be within items; an out-of-range index throws.
        val dto = items[index]
        GarantiaCard(
            dto = dto,
            motivos = response.motivos,
            onApelar = { apelandoDelegate.value = dto },
            onVerReporte = onOpenReporte,
        )
    }
}
