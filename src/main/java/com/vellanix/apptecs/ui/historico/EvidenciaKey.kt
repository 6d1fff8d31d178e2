/*
 * Keys an evidence item as "e_" plus its campo, so items with equal campo values get the same key.
 */
package com.vellanix.apptecs.ui.historico

import com.vellanix.apptecs.data.api.dto.EvidenciaItemDto

internal object EvidenciaKey : (EvidenciaItemDto) -> Any {
    override fun invoke(e: EvidenciaItemDto): Any {
        return "e_${e.campo}"
    }
}
