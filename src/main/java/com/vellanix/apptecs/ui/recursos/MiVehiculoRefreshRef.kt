/*
 * Wraps the view model's refresh as a no-argument function object.
 */
package com.vellanix.apptecs.ui.recursos

private class MiVehiculoRefreshRef(private val vm: RecursosViewModel) : () -> Unit {
  override fun invoke() = vm.refresh()
}
