/*
 * Lays out a compass link as a 16dp icon, a 4dp gap, then the heading in degrees and its cardinal
 * point.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.data.antena.AntenaMath

private class FilaVerBrujulaTexto(
    private val r: AntenaViewModel.RedUi
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Icon(
            Icons.Filled.Explore,
            contentDescription = null,
            modifier = Modifier.size(16.dp)
        )
        Spacer(modifier = Modifier.width(4.dp))
        // toInt truncates the heading toward zero, so 271.9 shows as 271°, while the cardinal
        // point is computed from the unrounded value.
        Text("Ver brújula · rumbo ${r.rumbo.toInt()}° ${AntenaMath.puntoCardinal(r.rumbo)}")
    }
}
