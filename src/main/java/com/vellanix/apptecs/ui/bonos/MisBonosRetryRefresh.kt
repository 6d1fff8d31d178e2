/*
 * Retry callback that asks the view model to refresh its data.
 */
package com.vellanix.apptecs.ui.bonos

@Suppress("RedundantConstructorKeyword")
internal class MisBonosRetryRefresh(
    private val viewModel: MisBonosViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
