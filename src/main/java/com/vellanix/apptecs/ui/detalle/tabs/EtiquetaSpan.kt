/*
 * Span rule for the etiqueta card, making it two grid cells wide.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

internal val EtiquetaSpan: LazyGridItemSpanScope.() -> GridItemSpan = { GridItemSpan(2) }
