/*
 * Callback that forwards each invocation to the view model's refresh.
 */
package com.vellanix.apptecs.ui.main.tabs

internal class PerfilRefreshAction(
    private val viewModel: PerfilViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
