/*
 * Callback that stores a WebView in shared state so the click handlers can reload it.
 */
package com.vellanix.apptecs.ui.mapared.sitio

import android.webkit.WebView

import androidx.compose.runtime.MutableState

internal class SitioRacksWebViewRef(
    private val webRef: MutableState<WebView?>,
) : (WebView) -> Unit {
    override fun invoke(it: WebView) {
        webRef.value = it
    }
}
