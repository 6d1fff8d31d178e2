/*
 * Captures one network with the screen state, view model and selection state, so that a
 * no-argument click can call enganchar.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.ui.antena.AntenaViewModel.RedUi
import com.vellanix.apptecs.ui.antena.AntenaViewModel.Ui

internal class EngancharRedAction(

        private val r: RedUi,

        private val ui: Ui,

        private val vm: AntenaViewModel,

        private val elegida: MutableState<RedUi?>,

        ) : () -> Unit {

    /**
     * enganchar takes r last, unlike the constructor order.
     */
    override fun invoke() = enganchar(ui, vm, elegida, r)

}
