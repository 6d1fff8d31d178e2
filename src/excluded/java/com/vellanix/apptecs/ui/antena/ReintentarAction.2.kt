package com.vellanix.apptecs.ui.antena

/**
 * Adapts vm.reintentarAhora() to a no-argument callback for the card.
 */
class ReintentarAction(private val vm: AntenaViewModel) : () -> Unit {
    override fun invoke() {
        vm.reintentarAhora()
    }
}
