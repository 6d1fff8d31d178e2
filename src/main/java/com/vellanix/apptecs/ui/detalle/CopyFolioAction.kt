/*
 * Click handler that hands the folio, as text, to the copy callback labelled "Folio".
 */
package com.vellanix.apptecs.ui.detalle

internal class CopyFolioAction(
    private val copy: (String, String) -> Unit,
    private val folio: Int
) : Function0<Unit> {
    override operator fun invoke() {
        copy("Folio", folio.toString())
    }
}
