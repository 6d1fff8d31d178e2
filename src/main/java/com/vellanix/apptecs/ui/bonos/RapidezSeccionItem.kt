/*
 * Shows a section header as a lazy-list item, taking its minutes and amount from the response's
 * reglas.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.vellanix.apptecs.data.api.dto.MisBonosResponse

internal class RapidezSeccionItem(
    private val response: MisBonosResponse,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // toInt drops any fraction, so 12.9 minutes shows as 12.
        Seccion("Rapidez · de que llega tu camioneta a la activación, ${response.reglas.rapidez_min.toInt()} min (${dinero(response.reglas.rapidez)})")
    }
}
