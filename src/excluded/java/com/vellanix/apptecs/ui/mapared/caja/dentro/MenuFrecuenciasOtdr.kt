/*
 * Adds one dropdown item for each of 1310, 1550 and 1625, in that order. Each item's label comes
 * from textoFrecuencia, and a click passes that value to accionFrecuencia along with every state
 * holder, the scope, the repository and the caja, cable and hilo ids. Because it extends
 * ColumnScope, it must be called inside a column, such as DropdownMenu content.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.dto.OtdrResponse
import com.vellanix.apptecs.data.repo.RadarRepository
import kotlinx.coroutines.CoroutineScope

@Composable
fun ColumnScope.MenuFrecuenciasOtdr(
    menuAbierto: MutableState<Boolean>,
    longitudSeleccionada: MutableState<Int?>,
    scope: CoroutineScope,
    sentido: MutableState<Int>,
    distanciaUsada: MutableState<Double>,
    cargando: MutableState<Boolean>,
    repo: RadarRepository,
    caja: Int,
    cable: Int,
    hilo: Int,
    error: MutableState<String?>,
    resp: MutableState<OtdrResponse?>
) {
    // The list is rebuilt on each recomposition, so adding a value here adds a menu item.
    listOf(1310, 1550, 1625).forEach { longitud ->
        DropdownMenuItem(
            text = { textoFrecuencia(longitud) },
            onClick = {
                accionFrecuencia(
                    longitud,
                    menuAbierto,
                    longitudSeleccionada,
                    scope,
                    sentido,
                    distanciaUsada,
                    cargando,
                    repo,
                    caja,
                    cable,
                    hilo,
                    error,
                    resp
                )
            }
        )
    }
}
