/*
 * Collects event names from a flow and reloads the photo list through cargar only when the name is
 * "caja_foto", passing along the shared error, list and loading state.
 */
package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.ApiService
import com.vellanix.apptecs.data.api.dto.CajaFoto
import kotlinx.coroutines.flow.FlowCollector

internal class FotosTabCollector(
    private val api: ApiService,
    private val cajaId: Int,
    private val errorLista: MutableState<String?>,
    private val fotos: MutableState<List<CajaFoto>>,
    private val cargando: MutableState<Boolean>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        if (value == "caja_foto") cargar(api, cajaId, errorLista, fotos, cargando)
    }
}
