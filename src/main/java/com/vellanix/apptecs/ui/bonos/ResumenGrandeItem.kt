/*
 * Lazy-list item that renders ResumenGrande for the response d, passing esActual through unchanged
 * and ignoring the item scope.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.vellanix.apptecs.data.api.dto.MisBonosResponse

internal data class ResumenGrandeItem(
    val d: MisBonosResponse,
    val esActual: Boolean,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        ResumenGrande(d = d, esActual = esActual)
    }
}
