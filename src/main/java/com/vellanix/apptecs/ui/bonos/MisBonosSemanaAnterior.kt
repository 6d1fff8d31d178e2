/*
 * Callback that moves the view model's week back by seven days.
 */
package com.vellanix.apptecs.ui.bonos

@Suppress("RedundantConstructorKeyword")
internal class MisBonosSemanaAnterior(
    private val viewModel: MisBonosViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.moverSemana(-7)
}
