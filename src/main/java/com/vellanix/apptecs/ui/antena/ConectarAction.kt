/*
 * Adapts the view model's conectar call into a no-argument callback for composables.
 */
package com.vellanix.apptecs.ui.antena

internal class ConectarAction(

        private val receiver: AntenaViewModel,

        ) : () -> Unit {

    override fun invoke() = receiver.conectar()

}
