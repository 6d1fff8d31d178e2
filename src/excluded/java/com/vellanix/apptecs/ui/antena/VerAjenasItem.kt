package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// `verAjenas` viene como parámetro porque el estado se declara en
// AntenaPasosContent; solo el contenido que lo usa sale a un archivo propio.
internal class VerAjenasItem(
    private val verAjenas: MutableState<Boolean>,
    private val ajenas: List<AntenaViewModel.RedUi>,
) : @Composable LazyItemScope.() -> Unit {
    @Composable
    override fun invoke(item: LazyItemScope) {
        // The click handler and the button content receive the same `verAjenas` state object, so
        // both work from one shared value.
        TextButton(
            onClick = VerAjenasToggle(verAjenas),
            content = VerAjenasButtonContent(ajenas, verAjenas),
        )
    }
}
