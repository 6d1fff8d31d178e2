/*
 * Renders the same OtrasCard as KitContenidoOtrasCard, passing kit.otras positionally, but the
 * class is visible only within this file.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.vellanix.apptecs.data.api.dto.MiKitResponse

private class KitContenidoOtrasCardAlt(
    private val kit: MiKitResponse,
) {
  @Composable
  operator fun LazyItemScope.invoke() {
      OtrasCard(kit.otras)
  }
}
