/*
 * Shows the kit's otras list as a lazy-list item by passing it to OtrasCard.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.vellanix.apptecs.data.api.dto.MiKitResponse

internal class KitContenidoOtrasCard(
    private val kit: MiKitResponse,
) {
  @Composable
  operator fun LazyItemScope.invoke() {
    OtrasCard(otras = kit.otras)
  }
}
