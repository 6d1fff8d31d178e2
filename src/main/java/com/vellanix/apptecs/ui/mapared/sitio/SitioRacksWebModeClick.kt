/*
 * Handles Web-segment taps, always resetting avisoFallo. From another mode it only switches modo
 * to 0 without loading. When already in mode 0, it bumps intentoWeb and reloads the held WebView
 * with the same URL and headers.
 */
package com.vellanix.apptecs.ui.mapared.sitio

import android.webkit.WebView

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SitioRacksWebModeClick(
    private val urlDibujo: String,
    private val encabezados: Map<String, String>,
    private val avisoFallo: MutableState<Boolean>,
    private val modo: MutableIntState,
    private val intentoWeb: MutableIntState,
    private val webRef: MutableState<WebView?>,
) : () -> Unit {
    override fun invoke() {
        avisoFallo.value = false
        if (modo.intValue != 0) modo.intValue = 0 else {
            intentoWeb.intValue++
            webRef.value?.loadUrl(urlDibujo, encabezados)
        }
    }
}
