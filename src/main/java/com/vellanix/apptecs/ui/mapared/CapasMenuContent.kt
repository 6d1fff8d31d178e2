/*
 * Renders the layer menu's four toggle entries inside a dropdown column: sites, boxes and
 * closures, box names, and cables. Each entry shows the current value of its own MutableState and
 * flips that value when chosen. The four states belong to the caller, so the caller sees each
 * change on its next recomposition.
 */
package com.vellanix.apptecs.ui.mapared

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CapasMenuContent(
    private val verSitiosState: MutableState<Boolean>,
    private val verCajasState: MutableState<Boolean>,
    private val verNombresState: MutableState<Boolean>,
    private val verCablesState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(dropdownScope: ColumnScope) {
                            // The entries are emitted with the passed ColumnScope as receiver, so
                            // they stack in the dropdown's column in the order written here.
                            with(dropdownScope) {
                                ItemCapa("Sitios", verSitiosState.value) { verSitiosState.value = !verSitiosState.value }
                                ItemCapa("Cajas y cierres", verCajasState.value) { verCajasState.value = !verCajasState.value }
                                ItemCapa("Nombres de las cajas", verNombresState.value) { verNombresState.value = !verNombresState.value }
                                ItemCapa("Cables", verCablesState.value) { verCablesState.value = !verCablesState.value }
                            }
                        }
}
