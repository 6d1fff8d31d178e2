/*
 * Draws a step button's content: an optional compass icon followed by the step's text in title
 * style.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlin.jvm.internal.Ref

private class BotonPasoIconoTexto(
    private val paso: PasoAntena,
    private val texto: Ref.ObjectRef<String>
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Only the ALINEAR step gets the 20dp icon and the 8dp gap after it; every other step
        // shows the text alone.
        if (paso == PasoAntena.ALINEAR) {
            Icon(
                Icons.Filled.Explore,
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        // The text is read from the shared reference on each composition, so whatever was assigned
        // to it before recomposition is what appears.
        Text(texto.element, style = MaterialTheme.typography.titleMedium)
    }
}
