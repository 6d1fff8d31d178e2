/*
 * Maps an index to items[index] and returns contentType for that report.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.api.dto.ReporteCerradoDto

internal class CerradoContentTypeAt(
    private val contentType: (ReporteCerradoDto) -> Any?,
    private val items: List<ReporteCerradoDto>
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
