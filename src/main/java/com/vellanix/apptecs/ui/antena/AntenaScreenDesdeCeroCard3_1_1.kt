/*
 * Callback that clears the abrir flag, then passes the current SSID and a final name to
 * onReconfigurar.
 */
package com.vellanix.apptecs.ui.antena

import androidx.compose.runtime.MutableState

private class AntenaScreenDesdeCeroCard3_1_1(private val onReconfigurar: (String, String) -> Unit, private val abrirDelegate: MutableState<Boolean>, private val ssidDelegate: MutableState<String>, private val nombreDelegate: MutableState<String>, private val hostnameSugerido: String) : Function0<Unit> {
    override fun invoke() {
        abrirDelegate.value = false
        // A blank or whitespace-only name falls back to hostnameSugerido, so "  " becomes the
        // suggested hostname.
        val nombreFinal = nombreDelegate.value.ifBlank { hostnameSugerido }
        onReconfigurar(ssidDelegate.value, nombreFinal)
    }
}
