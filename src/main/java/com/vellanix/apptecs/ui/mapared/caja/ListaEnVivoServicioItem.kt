/*
 * Renders the service at the given index as a RenglonServicio row and passes along the response's
 * leido value; the index must lie within items.
 */
package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.vellanix.apptecs.data.api.dto.CajaVivoResponse
import com.vellanix.apptecs.data.api.dto.CajaVivoServicio

@Composable
fun LazyItemScope.ListaEnVivoServicioItem(
    items: List<CajaVivoServicio>,
    response: CajaVivoResponse,
    index: Int,
) {
    RenglonServicio(items[index], response.leido)
}
