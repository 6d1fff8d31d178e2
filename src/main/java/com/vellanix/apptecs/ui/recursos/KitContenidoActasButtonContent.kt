/*
 * Draws the contents of the actas button inside a Row: an icon, a spacer and a label that also
 * shows the amount owed when the kit reports a debt.
 */
package com.vellanix.apptecs.ui.recursos

import com.vellanix.apptecs.ui.main.tabs.pesos
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellanix.apptecs.data.api.dto.MiKitResponse

internal class KitContenidoActasButtonContent(
    private val kit: MiKitResponse,
) {
  @Composable
  operator fun RowScope.invoke() {
      Icon(Icons.Filled.Description, contentDescription = null); Spacer(Modifier.width(8.dp))
      // Totals of 0.004 or less count as no debt. A total of 0.003 shows the plain label, while
      // 12.5 appends the pesos-formatted amount.
      Text(
          if (kit.debe_total > 0.004)
              "Mis actas y adeudos (debes ${pesos(kit.debe_total)})"
          else
              "Mis actas y adeudos",
      )
  }
}
