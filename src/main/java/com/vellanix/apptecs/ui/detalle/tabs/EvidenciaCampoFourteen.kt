/*
 * Selector that returns an evidence item's campo value, typed as Any.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.api.dto.EvidenciaItemDto

private object EvidenciaCampoFourteen : (EvidenciaItemDto) -> Any {
    override fun invoke(it: EvidenciaItemDto) = it.campo
}
