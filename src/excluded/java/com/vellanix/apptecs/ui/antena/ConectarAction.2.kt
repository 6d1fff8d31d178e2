package com.vellanix.apptecs.ui.antena

/**
 * Adapts vm.conectar() to a no-argument callback for the card.
 */
class ConectarAction(private val vm: AntenaViewModel) : () -> Unit {
    override fun invoke() {
        vm.conectar()
    }
}
