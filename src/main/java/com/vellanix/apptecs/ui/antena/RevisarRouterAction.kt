/*
 * Adapts revisarRouter on the view model into a no-argument callback.
 */
package com.vellanix.apptecs.ui.antena

internal class RevisarRouterAction(

        private val receiver: AntenaViewModel,

        ) : () -> Unit {

    override fun invoke() = receiver.revisarRouter()

}
