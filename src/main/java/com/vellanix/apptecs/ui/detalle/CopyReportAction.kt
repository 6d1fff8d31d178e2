/*
 * Click handler that passes the report summary to the copy callback labelled "Reporte".
 */
package com.vellanix.apptecs.ui.detalle

internal class CopyReportAction(
    private val copy: (String, String) -> Unit,
    private val resumen: String
) : Function0<Unit> {
    override operator fun invoke() {
        copy("Reporte", resumen)
    }
}
