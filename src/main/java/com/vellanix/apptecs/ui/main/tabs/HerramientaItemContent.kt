/*
 * Shows the tools link card, deriving its subtitle and alert badge count from the kit in the
 * profile state. When there is no kit, it falls back to the count of assigned tools, or to a dash.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

@Composable
internal fun LazyItemScope.HerramientaItemContent(
    state: State<PerfilUiState>,
    onOpenHerramientas: () -> Unit
) {
    val s = state.value
    val k = s.kit
    // Branches are checked in order, so pending cases outrank missing pieces, an overdue review
    // and debt. For example, 2 cases and 1 missing piece shows only the cases message.
    val herramientasSubtitulo = when {
        k == null -> {
            val lista = s.recursos?.mis_herramientas
            if (lista != null) {
                "${lista.size} asignadas"
            } else {
                "—"
            }
        }

        k.casos.isNotEmpty() -> "Tienes ${k.casos.size} pieza${if (k.casos.size == 1) "" else "s"} por presentar"
        k.faltantes > 0 -> "Te falta${if (k.faltantes == 1) "" else "n"} ${k.faltantes} pieza${if (k.faltantes == 1) "" else "s"}"
        k.revision?.vencida == true -> "Ya te toca revisión"
        // A debt of 0.004 or less is shown as a complete kit.
        k.debe_total > 0.004 -> "Kit completo · debes herramienta"
        else -> "Kit completo"
    }
    // Adds missing pieces, pending cases and one more for an overdue review. For example, 1
    // missing, 2 cases and overdue gives 4; debt adds nothing.
    val herramientasAlertas = if (k == null) 0 else {
        k.faltantes + k.casos.size + if (k.revision?.vencida == true) 1 else 0
    }
    LinkCard(
        titulo = "Mi herramienta",
        subtitulo = herramientasSubtitulo,
        alertas = herramientasAlertas,
        icon = Icons.Filled.Build,
        onClick = onOpenHerramientas
    )
}
