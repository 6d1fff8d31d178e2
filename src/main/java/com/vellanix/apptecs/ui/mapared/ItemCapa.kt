/*
 * Draws one entry of the layers dropdown: the layer name with a checkbox showing whether that
 * layer is visible.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Una capa del menú de capas: su nombre y una casilla con si se ve. */
@Composable
internal fun ColumnScope.ItemCapa(texto: String, visible: Boolean, onClick: () -> Unit) {
    // onCheckedChange is null, so the checkbox only displays the value, and the whole item takes
    // the tap through onClick.
    DropdownMenuItem(
        text = { Text(texto) },
        onClick = onClick,
        leadingIcon = { Checkbox(checked = visible, onCheckedChange = null) },
    )
}
