/*
 * Shows a centered placeholder text as a lazy grid item when there are no photos yet. The class is
 * itself the composable item-content lambda, so an instance is passed directly as a grid item's
 * content.
 */
package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Slot de estado vacío (sin fotos todavía). */
internal class FotosTabEmptyText(private val esCierre: Boolean) : @Composable() (LazyGridItemScope.() -> Unit) {
    @Composable
    override fun invoke(itemScope: LazyGridItemScope) {
        // A true esCierre picks the cierre wording, and false picks the caja wording.
        Text(
            text = if (esCierre) "Todavía no hay fotos de este cierre." else "Todavía no hay fotos de esta caja.",
            modifier = Modifier.fillMaxWidth().padding(32.dp),
            color = TextoGris,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
        )
    }
}
