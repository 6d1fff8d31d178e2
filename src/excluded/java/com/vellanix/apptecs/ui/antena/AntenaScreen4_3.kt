/*
 * Builds the rows of a lazy list for an antenna screen from the current UI state. The profile,
 * SSID/hostname and elevation cards always appear, and the tower card appears when torre is set.
 * The remaining cards and the network rows appear only when conexion is Conectada. Networks are
 * split into own and ajena lists; ajena rows show only while the shared verAjenas flag is true,
 * and the collapsible header receives that same state to toggle it.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import com.vellanix.apptecs.data.antena.MarcaCpe

private class AntenaScreen4_3(private val uiDelegate: State<AntenaViewModel.Ui>, private val vm: AntenaViewModel, private val verAjenasDelegate: MutableState<Boolean>) : Function1<LazyListScope, Unit> {
    override fun invoke(p1: LazyListScope) {
        val ui by uiDelegate
        val verAjenas by verAjenasDelegate
        with(p1) {
            item { RadioProfileCard(ui) }
            item { SsidHostnameCard(vm, ui) }
            if (ui.torre != null) item { TorreInfoCard(ui) }
            if (ui.conexion is AntenaViewModel.Conexion.Conectada) {
                item { AlinearCard(vm, ui) }
                if (ui.marca == MarcaCpe.UBIQUITI) item { AirmaxCard(vm, ui) }
                item { ProbarCard(vm, ui) }
                val propias   = ui.redes.filter { !it.ajena }
                val ajenas    = ui.redes.filter { it.ajena }
                // Rows are keyed by mac, and Compose needs keys unique across the whole list, so a
                // repeated mac fails.
                items(propias, key = { it.mac }) { red ->
                    RedItem(red, ui, incompatible = vm.incompatible(red.sector),
                        onConectar = vm::conectar, onDiagnostico = vm::diagnostico)
                }
                if (ajenas.isNotEmpty()) {
                    item { ColapsableAjenas(ajenas, verAjenasDelegate) }
                    // Ajena rows skip the vm.incompatible check and are never marked incompatible.
                    if (verAjenas) items(ajenas, key = { it.mac }) { red ->
                        RedItem(red, ui, incompatible = false,
                            onConectar = vm::conectar, onDiagnostico = vm::diagnostico)
                    }
                }
                item { ConfigUbntCard(vm, ui) }
                item { EnlaceCard(vm, ui) }
            }
            item { ElevacionCard() }
        }
    }
}
