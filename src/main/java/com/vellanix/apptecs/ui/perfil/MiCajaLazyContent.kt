/*
 * Fills a lazy list with the cash-box section. It adds a box card whose action sets the shared
 * showCorte flag. If the box holds pending payments, it then adds a header with their count and
 * one card per payment. All content comes from the current PerfilUiState.
 */
package com.vellanix.apptecs.ui.perfil

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.ui.main.tabs.CajaCard
import com.vellanix.apptecs.ui.main.tabs.PagoPendienteCard
import com.vellanix.apptecs.ui.main.tabs.PerfilUiState

// Content of the cash-box list: the box card, then the payments still to hand over, if any.
internal class MiCajaLazyContent(private val showCorte: MutableState<Boolean>, private val state: State<PerfilUiState>) {
  operator fun invoke(list: LazyListScope) {
    list.item {
      CajaCard(state.value.caja, state.value.loading, { showCorte.value = true })
    }
    // A null box counts as having no payments, so only the box card appears.
    val pagos = state.value.caja?.pagos ?: emptyList()
    if (pagos.isNotEmpty()) {
      list.item {
        Text(
          "PAGOS POR ENTREGAR (" + pagos.size + ")",
          modifier = Modifier.padding(start = 4.dp, top = 12.dp),
          color = MaterialTheme.colorScheme.primary,
          fontWeight = FontWeight.Bold,
          style = MaterialTheme.typography.labelSmall
        )
      }
      // Keying each item by payment id lets the list track items across updates.
      list.items(pagos, key = { it.id }) { pago ->
        PagoPendienteCard(pago)
      }
    }
  }
}
