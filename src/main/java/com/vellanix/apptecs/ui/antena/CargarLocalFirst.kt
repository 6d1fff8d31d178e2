/*
 * Forwards each call to the view model's cargarLocal, adding no logic.
 */
package com.vellanix.apptecs.ui.antena

import kotlinx.coroutines.CoroutineScope

class CargarLocalFirst(private val viewModel: AntenaViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        viewModel.cargarLocal()
    }
}
