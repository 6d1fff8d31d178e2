/*
 * Click handler that passes the service number to the copy callback labelled "Servicio".
 */
package com.vellanix.apptecs.ui.detalle

internal class CopyServicioAction(
    private val copy: (String, String) -> Unit,
    private val noServicio: String
) : Function0<Unit> {
    override operator fun invoke() {
        copy("Servicio", noServicio)
    }
}
