/*
 * Turns a per-report key function into an index-based one for lazy list keys.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.api.dto.ReporteCerradoDto

internal class CerradoKeyAt(
    private val key: (ReporteCerradoDto) -> Any,
    private val items: List<ReporteCerradoDto>
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
