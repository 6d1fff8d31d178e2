/*
 * Callback that passes the entered phone text unchanged to the view model's guardarTelefono.
 */
package com.vellanix.apptecs.ui.main.tabs

internal class TelefonoSaveAction(
    private val viewModel: PerfilViewModel,
) : (String) -> Unit {
    override fun invoke(telefono: String) {
        viewModel.guardarTelefono(telefono)
    }
}
