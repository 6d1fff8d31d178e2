/*
 * Builds a list key for a closed report by prefixing its id. For example, id 42 gives "cer_42".
 */
package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.api.dto.ReporteCerradoDto

internal object ReporteCerradoKey : (ReporteCerradoDto) -> Any {
    override fun invoke(rc: ReporteCerradoDto): Any = "cer_${rc.id}"
}
