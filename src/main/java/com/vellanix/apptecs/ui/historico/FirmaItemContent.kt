/*
 * Holds firmaUrl as lazy-list item content and passes it to FirmaCard.
 */
package com.vellanix.apptecs.ui.historico

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class FirmaItemContent(val firmaUrl: String)

@Composable
internal operator fun FirmaItemContent.invoke(
    scope: LazyItemScope
) {
    FirmaCard(firmaUrl)
}
