/*
 * Builds the items of a lazy list for the simple diagnostic test, picking one of three layouts
 * from the state it was given. While a run is in progress, only the step card with a cancel action
 * appears. Once the run has finished, a headline phrase, three result rows and a detail toggle
 * follow. Otherwise the start screen is shown. The toggle flips the shared detalleAbierto state,
 * and the lazy list re-runs this builder when that state changes, so the technical items are added
 * or dropped. Cancelling goes through the view model, while starting and opening Wi-Fi go through
 * the caller's callbacks.
 */
package com.vellanix.apptecs.ui.main.tabs.diag

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellanix.apptecs.data.diag.buildDiagReport
import com.vellanix.apptecs.ui.main.tabs.DeteccionClienteCard
import com.vellanix.apptecs.ui.main.tabs.DiagUiState
import com.vellanix.apptecs.ui.main.tabs.DiagViewModel
import com.vellanix.apptecs.ui.main.tabs.tarjetasTecnicas

class DiagPruebaSimpleLazyListContent(
    private val state: DiagUiState,
    private val terminado: Boolean,
    private val vm: DiagViewModel,
    private val onOpenWifi: () -> Unit,
    private val detalleAbierto: MutableState<Boolean>,
    private val onEmpezar: () -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(p1: LazyListScope) {
        // Running is checked first, so an active run shows only the progress card even if
        // terminado is already true.
        if (state.running) {
            p1.item {
                PasoCard(state, onCancelar = { vm.cancel() })
            }
        } else {
            // Terminado comes from the constructor rather than from state, so the caller decides
            // when results replace the start screen.
            if (terminado) {
                p1.item {
                    FraseCard(fraseGrande(state))
                }
                p1.item {
                    RenglonCard(renglonVelocidad(state), null)
                }
                p1.item {
                    RenglonCard(renglonSenal(state), null)
                }
                p1.item {
                    // Only the Wi-Fi row gets a tap action, the onOpenWifi callback; the speed and
                    // signal rows pass null.
                    RenglonCard(renglonWifi(state), onOpenWifi)
                }
                p1.item {
                    // Both the label and the condition below read the same state, so one tap
                    // updates the button text and shows or hides the detail items together.
                    TextButton(onClick = { detalleAbierto.value = !detalleAbierto.value }) {
                        Text(if (detalleAbierto.value) "Ocultar el detalle" else "Ver el detalle")
                    }
                }

                // Technical details, only shown while the detail section is expanded
                if (detalleAbierto.value) {
                    p1.item {
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(16.dp),
                            colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.surface
                            ),
                            content = { Text(buildDiagReport(state), Modifier.padding(12.dp), style = MaterialTheme.typography.bodySmall) },
                        )
                    }
                    p1.item {
                        DeteccionClienteCard(
                            state = state,
                            vm = vm,
                        )
                    }

                    // Adds its items to this same scope after the detection card, so they
                    // disappear along with the other detail items when the section is collapsed.
                    p1.tarjetasTecnicas(state)
                }
            } else {
                p1.item {
                    InicioCard(
                        state = state,
                    )
                }
                // The cancellation notice can only appear on the start screen, meaning not running
                // and not finished, and only when state.cancelado is true.
                if (state.cancelado) {
                    p1.item(
                        content = { DiagPruebaSimpleAvisoCancelado() },
                    )
                }
                // Starting is left to the caller through onEmpezar, and this builder never starts
                // the run through vm itself.
                p1.item {
                    Button(onClick = onEmpezar, modifier = Modifier.fillMaxWidth()) { DiagPruebaSimpleEmpezarContenido() }
                }
                p1.item(
                    content = { DiagPruebaSimpleDuracionNota() },
                )
            }
        }
    }
}
