/*
 * Grid-cell wrapper that renders LlegadaCard, passing only the enRuta flag through.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyGridItemScope.LlegadaCardItem(enRuta: Boolean) {
    LlegadaCard(enRuta)
}
