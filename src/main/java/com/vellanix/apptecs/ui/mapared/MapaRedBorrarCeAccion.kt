/*
 * Click handler that deletes the box held by the current selection. It calls setErrorBorrarCe with
 * null, then hands the scope, busy flag, error state, API, view model, snackbar and map state to
 * borrarCe together with the box taken from actual.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.ApiService
import kotlinx.coroutines.CoroutineScope
import org.osmdroid.views.MapView

class MapaRedBorrarCeAccion(
    private val actual: SelRed,
    private val errorBorrarCe: MutableState<String?>,
    private val scope: CoroutineScope,
    private val borrandoCe: MutableState<Boolean>,
    private val apiCe: ApiService,
    private val vm: MapaRedViewModel,
    private val snack: SnackbarHostState,
    private val capa: MapaRedCapa,
    private val sel: MutableState<SelRed?>,
    private val mapView: MutableState<MapView?>
) : () -> Unit {

    override fun invoke() {
        // Runs before borrarCe, so any error text it reports comes from this attempt.
        setErrorBorrarCe(errorBorrarCe, null)
        borrarCe(
            scope, borrandoCe, errorBorrarCe, apiCe, vm, snack,
            capa, sel, mapView, (actual as SelRed.DeCaja).c
        )
    }
}
