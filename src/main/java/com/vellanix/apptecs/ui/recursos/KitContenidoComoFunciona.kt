/*
 * Shows the kit explanation as a lazy-list item by passing the kit's dias_no_tiene and
 * tope_semanal fields to ComoFuncionaKit.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.vellanix.apptecs.data.api.dto.MiKitResponse

internal class KitContenidoComoFunciona(
    private val kit: MiKitResponse,
) {
  @Composable
  operator fun LazyItemScope.invoke() {
    ComoFuncionaKit(diasNoTiene = kit.dias_no_tiene, topeSemanal = kit.tope_semanal)
  }
}
