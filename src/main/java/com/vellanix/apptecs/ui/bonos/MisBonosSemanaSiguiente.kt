/*
 * Callback that moves the view model's week forward by seven days.
 */
package com.vellanix.apptecs.ui.bonos

@Suppress("RedundantConstructorKeyword")
internal class MisBonosSemanaSiguiente(
    private val viewModel: MisBonosViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.moverSemana(7)
}
