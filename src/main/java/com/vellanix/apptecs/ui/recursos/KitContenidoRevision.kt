/*
 * Shows the kit's revision as a lazy-list item by passing the revision field unchanged to
 * RevisionBanner.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.vellanix.apptecs.data.api.dto.MiKitResponse

internal class KitContenidoRevision(
    private val kit: MiKitResponse,
) {
  @Composable
  operator fun LazyItemScope.invoke() {
    RevisionBanner(revision = kit.revision)
  }
}
