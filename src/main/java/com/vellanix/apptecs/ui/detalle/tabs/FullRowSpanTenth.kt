package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Span de dos columnas para el item de la rejilla.
 */
private val FullRowSpanTenth = { _: LazyGridItemSpanScope -> GridItemSpan(2) }
