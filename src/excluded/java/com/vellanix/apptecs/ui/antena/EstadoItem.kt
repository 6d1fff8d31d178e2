/*
 * Picks one status card for a lazy list item from the given flags and wires the factory card's
 * inputs to shared mutable state.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class EstadoItem(
    private val buscando: Boolean,
    private val ui: AntenaViewModel.Ui,
    private val leyendo: Boolean,
    private val deFabricaUbnt: Boolean,
    private val recomendada: AntenaViewModel.RedUi?,
    private val fabricaSsid: MutableState<String>,
    private val vm: AntenaViewModel,
    private val fabricaNombre: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The first true branch wins, so a non-null recommendation shows its own card only when
        // none of the three flags is set.
        when {
            buscando -> BuscandoCard(ui)
            leyendo -> LeyendoCard()
            deFabricaUbnt -> FabricaCard(
                ui,
                recomendada, fabricaSsid.value, { fabricaSsid.value = it },
                fabricaNombre.value ?: vm.hostnameSugerido(),
                { fabricaNombre.value = it.take(60) },
            )
            recomendada != null -> MejorCard(recomendada)
            else -> SinRecomendadaCard(ui)
        }
    }
}
