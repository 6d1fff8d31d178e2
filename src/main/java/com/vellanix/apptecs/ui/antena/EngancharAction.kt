/*
 * Adapts vm.enganchar into a one-argument function value for use as a callback.
 */
package com.vellanix.apptecs.ui.antena

class EngancharAction(private val vm: AntenaViewModel) : (AntenaViewModel.RedUi) -> Unit {
    override fun invoke(red: AntenaViewModel.RedUi) {
        vm.enganchar(red)
    }
}
