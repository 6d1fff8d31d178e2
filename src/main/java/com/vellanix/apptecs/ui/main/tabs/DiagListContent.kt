package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellanix.apptecs.data.diag.LocalLinkInfo

/**
 * Contenido del LazyColumn del scaffold del diagnóstico.
 *
 * Agrupa detección de cliente, botón Iniciar, banner de cancelación, los
 * items finales (veredicto + compartir) cuando el diagnóstico llegó a DONE
 * y las tarjetas técnicas. El botón Iniciar activa [showMobileDialog] para
 * abrir el diálogo de confirmación mobile antes de arrancar.
 */
internal class DiagListContent(
    private val vm: DiagViewModel,
    private val state: State<DiagUiState>,
    private val showMobileDialog: MutableState<Boolean>
) : (LazyListScope) -> Unit {
    // Se lee en cada acceso para tomar siempre el estado actual.
    private val ui: DiagUiState get() = state.value

    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            DeteccionClienteCard(ui, vm)
        }
        lazyColumn.item {
            BotonIniciarDiagnostico(
                ui,
                vm
            ) {
                // ui is read at click time. A mobile link opens the confirmation dialog; any other
                // link starts at once with the default argument.
                if (ui.localLink is LocalLinkInfo.Mobile) {
                    showMobileDialog.value = true
                } else {
                    vm.iniciarDiagnostico()
                }
            }
        }
        // The cancel banner shows only after a cancelled run has fully stopped.
        if (ui.cancelado && !ui.running) {
            lazyColumn.item { BannerCancelado() }
        }
        // Verdict and share items exist only once the stage reaches DONE.
        if (ui.stage == DiagStage.DONE) {
            lazyColumn.item { VeredictoCard(ui) }
            lazyColumn.item { CompartirBoton(ui) }
        }
        // Technical cards are always added last.
        lazyColumn.tarjetasTecnicas(ui)
    }
}
