package com.vellanix.apptecs.ui.antena

/**
 * Passes the tower value to the view model unchanged, including null.
 */
class SeleccionarTorreAction(private val vm: AntenaViewModel) : (Int?) -> Unit {
    override fun invoke(torre: Int?) {
        vm.seleccionarTorre(torre)
    }
}
