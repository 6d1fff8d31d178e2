/*
 * Confirm action for placing a CE at the captured point pc. On invoke it passes the busy flag,
 * error, API, view model, snackbar, note, pending point and the id state to ponerCe.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.ApiService
import kotlinx.coroutines.CoroutineScope

class MapaRedPonerCeAccion(
    private val pc: PuntoCe,
    private val scope: CoroutineScope,
    private val enviandoCe: MutableState<Boolean>,
    private val errorCe: MutableState<String?>,
    private val apiCe: ApiService,
    private val vm: MapaRedViewModel,
    private val snack: SnackbarHostState,
    private val notaCe: MutableState<String>,
    private val puntoCe: MutableState<PuntoCe?>,
    private val abrirCeId: MutableState<Int?>
) : () -> Unit {

    override fun invoke() {
        // pc is fixed when the action is built, so the point sent is the one captured at that
        // moment even if puntoCe changes later.
        ponerCe(scope, enviandoCe, errorCe, apiCe, vm, snack, notaCe, puntoCe, abrirCeId, pc)
    }
}
