/*
 * Supplies the top-bar action slot as a class implementing the composable RowScope lambda, holding
 * one refresh icon button. The seven shared state holders it receives go unchanged to
 * SitioRacksReloadClick, which picks the reload path on each tap from the current modo value.
 */
package com.vellanix.apptecs.ui.mapared.sitio

import android.webkit.WebView

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class SitioRacksActions(
    private val urlDibujo: String,
    private val encabezados: Map<String, String>,
    private val modo: MutableIntState,
    private val avisoFallo: MutableState<Boolean>,
    private val intentoWeb: MutableIntState,
    private val webRef: MutableState<WebView?>,
    private val intento: MutableIntState,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(topAppBar: RowScope) {
        // A new click object is built on every recomposition, and the RowScope argument is never
        // read.
        IconButton(
            onClick = SitioRacksReloadClick(
                urlDibujo,
                encabezados,
                modo,
                avisoFallo,
                intentoWeb,
                webRef,
                intento,
            ),
            content = { Icon(Icons.Default.Refresh, contentDescription = null) },
        )
    }
}
