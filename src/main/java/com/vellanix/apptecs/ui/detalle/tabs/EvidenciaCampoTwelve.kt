/*
 * Maps an evidence item to its campo field, returned as Any.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.api.dto.EvidenciaItemDto

private object EvidenciaCampoTwelve : (EvidenciaItemDto) -> Any {
    override fun invoke(it: EvidenciaItemDto) = it.campo
}
