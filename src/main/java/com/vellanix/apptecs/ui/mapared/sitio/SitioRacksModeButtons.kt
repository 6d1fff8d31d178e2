/*
 * Renders a two-segment Web/Imagen toggle inside a single-choice segmented row, driven by the
 * shared modo state, where 0 selects Web and 1 selects Imagen. Both segments read modo.intValue,
 * so changing it recomposes the selection. The Web segment delegates to SitioRacksWebModeClick,
 * which also reloads when Web is already active, while the Imagen segment only sets the mode.
 */
package com.vellanix.apptecs.ui.mapared.sitio

import android.webkit.WebView

import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SingleChoiceSegmentedButtonRowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SitioRacksModeButtons(
    private val modo: MutableIntState,
    private val urlDibujo: String,
    private val encabezados: Map<String, String>,
    private val avisoFallo: MutableState<Boolean>,
    private val intentoWeb: MutableIntState,
    private val webRef: MutableState<WebView?>,
) : @Composable SingleChoiceSegmentedButtonRowScope.() -> Unit {
    @Composable
    override fun invoke(scope: SingleChoiceSegmentedButtonRowScope) {
        // itemShape(index, 2) gives each segment the corner shape for its position, 0 or 1, among
        // two items.
        scope.SegmentedButton(
            selected = modo.intValue == 0,
            onClick = SitioRacksWebModeClick(
                urlDibujo,
                encabezados,
                avisoFallo,
                modo,
                intentoWeb,
                webRef,
            ),
            shape = SegmentedButtonDefaults.itemShape(0, 2),
            label = { Text("Web") },
        )
        // remember with no keys keeps the first click object for this composition, bound to the
        // modo state passed at that time.
        scope.SegmentedButton(
            selected = modo.intValue == 1,
            onClick = remember { SitioRacksImageModeClick(modo) },
            shape = SegmentedButtonDefaults.itemShape(1, 2),
            label = { Text("Imagen") },
        )
    }
}
