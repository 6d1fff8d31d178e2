/*
 * Turns a per-DTO key function into an index-based one over items; indices outside items throw.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.api.dto.EvidenciaItemDto

private fun ItemKeyLookup(key: (EvidenciaItemDto) -> Any, items: List<EvidenciaItemDto>): (Int) -> Any =
    { index -> key(items[index]) }
