/*
 * Adapts reintentarAhora on the view model into a no-argument callback.
 */
package com.vellanix.apptecs.ui.antena

internal class ReintentarAction(

    private val receiver: AntenaViewModel,

) : () -> Unit {

    override fun invoke() = receiver.reintentarAhora()

}
