/*
 * Handles the refresh tap by branching on the shared mode, running the same steps as a repeat
 * Web-segment tap in mode 0.
 */
package com.vellanix.apptecs.ui.mapared.sitio

import android.webkit.WebView

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SitioRacksReloadClick(
    private val urlDibujo: String,
    private val encabezados: Map<String, String>,
    private val modo: MutableIntState,
    private val avisoFallo: MutableState<Boolean>,
    private val intentoWeb: MutableIntState,
    private val webRef: MutableState<WebView?>,
    private val intento: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // In web mode the WebView is reloaded directly; otherwise the retry counter is bumped.
        if (modo.intValue == 0) {
            // avisoFallo is reset before the new load, and intentoWeb still rises when no WebView
            // is held, since only loadUrl is skipped on null.
            avisoFallo.value = false
            intentoWeb.intValue++
            webRef.value?.loadUrl(urlDibujo, encabezados)
        } else {
            // Any mode other than 0, such as 1, touches neither the WebView nor avisoFallo.
            intento.intValue++
        }
    }
}
