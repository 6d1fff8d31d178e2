/*
 * Draws the small bold heading for the pending-payments section. The count comes from the list
 * passed at construction, not from live state, so a changed list needs a new instance.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.data.api.dto.MiCajaPagoDto

internal class PagosHeaderItem(
    private val pagos: List<MiCajaPagoDto>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Text(
            "PAGOS PENDIENTES (${pagos.size})",
            modifier = Modifier.padding(start = 4.dp, top = 12.dp),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
