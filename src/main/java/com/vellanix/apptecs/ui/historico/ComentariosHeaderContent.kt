/*
 * Shows the comments section header with the count read from the shared state, so three comments
 * give "COMENTARIOS (3)" and the header recomposes when that state changes.
 */
package com.vellanix.apptecs.ui.historico

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class ComentariosHeaderContent(val stateDelegate: State<HistoricoState>)

@Composable
internal operator fun ComentariosHeaderContent.invoke(
    scope: LazyItemScope
) {
    val s = stateDelegate.value
    Header("COMENTARIOS (${s.comentarios.size})")
}
