/*
 * Fills a lazy list for picking an equipment: an optional read-only notice, then one card per loan
 * showing its equipment id, which a tap on an enabled card hands to onPick.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import com.vellanix.apptecs.data.api.dto.PrestamoDto

private class AsignarEquipoDialogListContent(
    private val soloVer: Boolean,
    private val prestamos: List<PrestamoDto>,
    private val sending: Boolean,
    private val onPick: (Int) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(
        scope: LazyListScope,
    ) {
        // The notice is its own leading list item, so it sits above the loans instead of replacing
        // them.
        if (this.soloVer) {
            scope.item {
                Text(text = "Solo lectura")
            }
        }
        scope.items(
            this.prestamos,
            key = { it.hashCode() },
        ) { prestamo ->
            val idEquipo: Int = prestamo.id_equipo ?: 0
            // Only loans that reference an actual equipment can be picked, and only while editable and idle
            val enabled: Boolean = !this@AsignarEquipoDialogListContent.soloVer &&
                !this@AsignarEquipoDialogListContent.sending &&
                idEquipo > 0
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = enabled) { this@AsignarEquipoDialogListContent.onPick(idEquipo) },
            ) {
                // A loan with no equipment id shows no number, and its card is also disabled.
                Text(text = prestamo.id_equipo?.toString() ?: "")
            }
        }
    }
}
