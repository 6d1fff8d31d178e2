/*
 * Adapts revisarSalud on the view model into a no-argument callback.
 */
package com.vellanix.apptecs.ui.antena

internal class RevisarSaludAction(

        private val receiver: AntenaViewModel,

        ) : () -> Unit {

    override fun invoke() = receiver.revisarSalud()

}
