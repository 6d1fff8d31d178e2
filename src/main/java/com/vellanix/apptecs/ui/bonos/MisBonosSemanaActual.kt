/*
 * Callback that asks the view model to return to the current week.
 */
package com.vellanix.apptecs.ui.bonos

@Suppress("RedundantConstructorKeyword")
internal class MisBonosSemanaActual(
    private val viewModel: MisBonosViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.semanaActual()
}
