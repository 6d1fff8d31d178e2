/*
 * Locates the user and, if that fails, shows a GPS warning in a snackbar. ejecutar is a suspend
 * function, so it must run inside a coroutine. It waits for ubicar's result before deciding
 * whether to show the message.
 */
package com.vellanix.apptecs.ui.mapared

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import org.osmdroid.views.MapView

class MapaRedUbicarAviso(
    private val snack: SnackbarHostState,
    private val ctx: Context,
    private val capa: MapaRedCapa,
    private val mi: MutableState<Pair<Double, Double>?>,
    private val mapView: MutableState<MapView?>,
    private val usaPaquete: MutableState<Boolean>,
    private val yaCentrado: MutableState<Boolean>
) {

    suspend fun ejecutar() {
        val ok = ubicar(ctx, capa, mi, mapView, usaPaquete, yaCentrado, false)
        // The warning is shown only when ubicar returns false. showSnackbar suspends until the
        // snackbar is dismissed, so ejecutar does not return before then.
        if (!ok) {
            snack.showSnackbar(
                "No se pudo saber dónde estás. Revisa que el GPS esté encendido."
            )
        }
    }
}
