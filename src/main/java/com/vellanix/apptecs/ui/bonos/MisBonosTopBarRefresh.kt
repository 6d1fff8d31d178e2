/*
 * Top-bar click callback that asks the view model to refresh.
 */
package com.vellanix.apptecs.ui.bonos

@Suppress("RedundantConstructorKeyword")
internal class MisBonosTopBarRefresh(
    private val viewModel: MisBonosViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
