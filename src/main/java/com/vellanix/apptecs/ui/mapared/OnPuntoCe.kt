/*
 * Handles a press on the map that reports the cable under the finger, or null, plus the pressed
 * latitude and longitude. With no cable, it only shows a hint snackbar from a coroutine. With a
 * cable, it resets the note and error states, clears the current selection through seleccionar,
 * and then stores a new PuntoCe, so the new point starts with an empty note and no error.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.osmdroid.views.MapView

internal class OnPuntoCe(
    private val scope: CoroutineScope,
    private val snack: SnackbarHostState,
    private val notaCeState: MutableState<String>,
    private val errorCeState: MutableState<String?>,
    private val capa: MapaRedCapa,
    private val selState: MutableState<SelRed?>,
    private val mapViewState: MutableState<MapView?>,
    private val puntoCeState: MutableState<PuntoCe?>,
) : (CableRed?, Double, Double) -> Unit {
    override fun invoke(red: CableRed?, lat: Double, lon: Double) {
                        if (red == null) {
                            // Sin cable bajo el dedo: avisa de que hay que sostenerlo
                            // sobre la línea de la fibra.
                            scope.launch {
                                // Any snackbar already on screen is dismissed first, because
                                // showSnackbar waits behind the current one; repeated misses then
                                // replace the hint instead of queueing.
                                snack.currentSnackbarData?.dismiss()
                                snack.showSnackbar("Sostén el dedo sobre la línea de la fibra")
                            }
                        } else {
                            notaCeState.value = ""
                            errorCeState.value = null
                            // The selection is cleared with null before the point is set, so the
                            // previous selection does not stay active next to the new point.
                            seleccionar(capa, selState, mapViewState, null)
                            puntoCeState.value = PuntoCe(red, lat, lon)
                        }
                    }
}
