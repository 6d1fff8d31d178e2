/*
 * Renders one LazyColumn row by handing the payment at the given index to PagoPendienteCard.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.vellanix.apptecs.data.api.dto.MiCajaPagoDto

/**
 * Content lambda para LazyColumn items.
 */
@Composable
fun LazyItemScope.ItemContent(
    items: List<MiCajaPagoDto>,
    index: Int
) {
    PagoPendienteCard(items[index])
}
