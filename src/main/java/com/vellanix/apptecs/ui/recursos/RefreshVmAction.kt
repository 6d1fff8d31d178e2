/*
 * Callback that asks the given RecursosViewModel to refresh each time it is invoked.
 */
package com.vellanix.apptecs.ui.recursos

internal class RefreshVmAction(private val vm: RecursosViewModel) : () -> Unit {
    override fun invoke() {
        vm.refresh()
    }
}
