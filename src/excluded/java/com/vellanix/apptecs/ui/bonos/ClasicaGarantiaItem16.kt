/*
 * Renders one GarantiaBonoDto row of a lazy list: invoke takes the entry at index and passes it,
 * the response's motivos and ClasicaGarantiaNoOp17 to GarantiaCard.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.vellanix.apptecs.data.api.dto.GarantiaBonoDto
import com.vellanix.apptecs.data.api.dto.MisBonosResponse

class ClasicaGarantiaItem16(private val items: List<GarantiaBonoDto>, private val d: MisBonosResponse) : @Composable LazyItemScope.(Int) -> Unit {
    // The report callback is left at its default value
    @Composable
    override operator fun invoke(scope: LazyItemScope, index: Int) {
        // The receiver scope is unused, and an index outside items throws.
        val dto = items[index]
        GarantiaCard(
            dto, d.motivos, ClasicaGarantiaNoOp17)
    }
}
