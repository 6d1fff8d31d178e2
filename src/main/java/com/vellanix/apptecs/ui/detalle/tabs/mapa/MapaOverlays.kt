/*
 * Builds the Compose overlays for a map screen: a card whose content switches between a
 * home-relocation view, a fiber-route drawing view and a default view with a legend and actions,
 * plus a rounded button that shows the current map style. UnifiedOverlay keeps only one piece of
 * state of its own, whether the nearby-box dropdown is open. Every mode flag, point count,
 * distance and busy flag comes from the caller, and every action goes back out through a callback.
 * The caller is therefore expected to flip modoDibujar or modoReubicar when onToggleDibujar or
 * onToggleReubicar fire, and then recompose. Which legend entries, info lines and buttons appear
 * depends on whether nap, nodo, torre and naps_cercanas are present in the MapaResponse.
 */
package com.vellanix.apptecs.ui.detalle.tabs.mapa

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Layers
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.data.api.dto.MapaNapCercanaDto
import com.vellanix.apptecs.data.api.dto.MapaResponse
import com.vellanix.apptecs.ui.detalle.tabs.MapStyle

/**
 * Overlay unificado con la UI del mapa.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun UnifiedOverlay(
    modoDibujar: Boolean,
    modoReubicar: Boolean,
    mapa: MapaResponse,
    puntos: Int,
    metros: Double?,
    saving: Boolean,
    sending: Boolean,
    canSave: Boolean,
    onToggleDibujar: () -> Unit,
    onToggleReubicar: () -> Unit,
    onGuardarReubicar: () -> Unit,
    onCentrarEnMi: () -> Unit,
    onUndo: () -> Unit,
    onClear: () -> Unit,
    onSave: () -> Unit,
    onCorregirUbicacion: () -> Unit,
    onPickNap: (MapaNapCercanaDto) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Held with remember rather than rememberSaveable, so the dropdown survives recompositions but
    // resets to closed on a configuration change or when the overlay leaves composition.
    var menuNapAbierto by remember { mutableStateOf(false) }
    // A null list is treated as empty, so the isNotEmpty, size and cercanas[0] checks below never
    // need a null check; indexing [0] is safe only because it sits behind isNotEmpty.
    val cercanas: List<MapaNapCercanaDto> = mapa.naps_cercanas ?: emptyList()

    // Uses the same priority as the when below: relocation red wins even if modoDibujar is also
    // true, drawing blue comes next, and otherwise the theme surface is used; both mode views draw
    // their text and outlines in white over these fills.
    val cardBg: Color = when {
        modoReubicar -> Color(0xFFB91C1C)
        modoDibujar -> Color(0xFF246B83)
        else -> MaterialTheme.colorScheme.surface
    }

    Card(
        modifier = modifier.padding(8.dp),
        colors = CardDefaults.cardColors(containerColor = cardBg),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
    ) {
        Column(modifier = Modifier.padding(10.dp).fillMaxWidth()) {

            // Reubicar tiene prioridad sobre dibujar; sin modo activo se muestra la leyenda
            when {
                // Relocation view. Every button here is disabled while sending is true, so the
                // user cannot cancel, recenter or save twice while a save is in flight.
                modoReubicar -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = "Reubicando domicilio",
                                color = Color.White,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.titleSmall,
                            )
                            Text(
                                text = "Mueve el mapa hasta que la casa quede en el lugar correcto",
                                color = Color.White.copy(alpha = 0.9f),
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    Spacer(Modifier.size(6.dp))
                    OutlinedButton(
                        onClick = onCentrarEnMi,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !sending,
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                        border = androidx.compose.foundation.BorderStroke(1.dp, Color.White.copy(alpha = 0.6f)),
                    ) {
                        Icon(Icons.Filled.MyLocation, contentDescription = null)
                        Spacer(Modifier.size(4.dp))
                        Text("Centrar en mi ubicacion actual")
                    }
                    Spacer(Modifier.size(6.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Cancel reuses onToggleReubicar, the same callback that the "Reubicar
                        // domicilio" button uses to enter this mode, so the caller must handle it
                        // as a toggle back to the default view.
                        OutlinedButton(
                            onClick = onToggleReubicar,
                            modifier = Modifier.weight(1f),
                            enabled = !sending,
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                            border = androidx.compose.foundation.BorderStroke(1.dp, Color.White.copy(alpha = 0.6f)),
                        ) { Text("Cancelar") }
                        // With weights 1 and 1.4, the save button takes 1.4 / 2.4, about 58%, of
                        // the row width left after the 6.dp gap.
                        Button(
                            onClick = onGuardarReubicar,
                            modifier = Modifier.weight(1.4f),
                            enabled = !sending,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF5C9B2B),
                                contentColor = Color.White,
                            ),
                        ) {
                            // While sending, a small spinner and "Guardando" replace the label;
                            // the button is disabled at the same time by enabled = !sending.
                            if (sending) {
                                CircularProgressIndicator(
                                    color = Color.White, strokeWidth = 2.dp,
                                    modifier = Modifier.size(16.dp),
                                )
                                Spacer(Modifier.size(6.dp))
                                Text("Guardando")
                            } else {
                                Text("Guardar nueva ubicacion")
                            }
                        }
                    }
                }
                // Drawing view, reached only when modoReubicar is false; puntos counts only the
                // intermediate points between the fixed ends A and Z.
                modoDibujar -> {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = "Dibujando ruta de fibra",
                                color = Color.White,
                                fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.titleSmall,
                            )
                            // 'A' + puntos is a Char, so it names the last intermediate letter:
                            // with puntos = 0 the full instructions are shown, and with puntos = 3
                            // the line reads "A → D → Z · 3 punto(s) intermedio(s)".
                            val indicador = if (puntos == 0) {
                                "A = caja NAP \u00b7 Z = cliente \u00b7 " +
                                    "toca el mapa para marcar por d\u00f3nde pasa la fibra (B, C, \u2026)"
                            } else {
                                "A \u2192 ${('A' + puntos)} \u2192 Z \u00b7 $puntos punto(s) intermedio(s)"
                            }
                            Text(
                                text = indicador,
                                color = Color.White.copy(alpha = 0.9f),
                                style = MaterialTheme.typography.labelSmall,
                            )
                            // The cable length line appears only when the caller passes a
                            // distance; with null it is omitted entirely rather than showing zero.
                            if (metros != null) {
                                Text(
                                    text = "Largo del cable: ${formatoDistancia(metros)}",
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold,
                                    style = MaterialTheme.typography.titleSmall,
                                )
                            }
                        }
                        // The close icon only calls onToggleDibujar; nothing is saved from here,
                        // and unlike the buttons below it stays enabled while saving.
                        IconButton(onClick = onToggleDibujar) {
                            Icon(Icons.Filled.Close, contentDescription = "Cancelar", tint = Color.White)
                        }
                    }
                    Spacer(Modifier.size(6.dp))
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        OutlinedButton(
                            onClick = onUndo,
                            modifier = Modifier.weight(1f),
                            enabled = puntos > 0 && !saving,
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                            border = androidx.compose.foundation.BorderStroke(1.dp, Color.White.copy(alpha = 0.6f)),
                        ) { Text("Deshacer") }
                        OutlinedButton(
                            onClick = onClear,
                            modifier = Modifier.weight(1f),
                            enabled = puntos > 0 && !saving,
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = Color.White),
                            border = androidx.compose.foundation.BorderStroke(1.dp, Color.White.copy(alpha = 0.6f)),
                        ) { Text("Borrar todo") }
                        // Save depends only on the caller's canSave and the saving flag, not on
                        // puntos, so whether a route with zero intermediate points can be saved is
                        // decided outside this composable; its weight gives it 1.2 / 3.2 of the
                        // row.
                        Button(
                            onClick = onSave,
                            modifier = Modifier.weight(1.2f),
                            enabled = canSave && !saving,
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF5C9B2B), contentColor = Color.White,
                            ),
                        ) {
                            // Same busy pattern as the relocation save: the spinner and
                            // "Guardando" are shown while the button is disabled.
                            if (saving) {
                                CircularProgressIndicator(
                                    color = Color.White, strokeWidth = 2.dp,
                                    modifier = Modifier.size(16.dp),
                                )
                                Spacer(Modifier.size(6.dp))
                                Text("Guardando")
                            } else {
                                Text("Guardar cambios")
                            }
                        }
                    }
                }
                else -> {
                    // Default legend: "Cliente" and "Tú" are always listed, and the other entries
                    // only when the matching data is present. Nodo and Torre share the same
                    // purple, and "Cercanas" uses the same blue as the drawing card.
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                    ) {
                        LegendItem(Color(0xFFDC2626), "Cliente")
                        if (mapa.nap != null) LegendItem(Color(0xFF15803D), "NAP")
                        if (cercanas.isNotEmpty()) LegendItem(Color(0xFF246B83), "Cercanas")
                        if (mapa.nodo != null) LegendItem(Color(0xFF7C3AED), "Nodo")
                        if (mapa.torre != null) LegendItem(Color(0xFF7C3AED), "Torre")
                        LegendItem(Color(0xFF06B6D4), "Tú")
                    }
                    // textoReglaCajas returns a nullable string; null skips both the spacer and
                    // the text, so no empty gap is left.
                    val reglaCajas = textoReglaCajas(mapa)
                    if (reglaCajas != null) {
                        Spacer(Modifier.size(4.dp))
                        Text(
                            text = reglaCajas,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    // Same null-hides-everything rule for resumenTorre; the text reuses the purple
                    // of the Nodo and Torre legend dots.
                    val info = resumenTorre(mapa)
                    if (info != null) {
                        Spacer(Modifier.size(4.dp))
                        Text(
                            text = info,
                            color = Color(0xFF7C3AED),
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                    Spacer(Modifier.size(8.dp))
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // The nearby-box button and its menu exist only when at least one nearby
                        // box was returned. The Box gives the DropdownMenu an anchor, so it opens
                        // at the button.
                        if (cercanas.isNotEmpty()) {
                            Box(contentAlignment = Alignment.TopStart) {
                                val etiquetaNapCercana: AnnotatedString = buildAnnotatedString {
                                    // The first entry is labelled as the nearest; nothing here
                                    // sorts the list, so the order the caller provides decides
                                    // which box appears on the button and gets "(mas cerca)".
                                    val nm0 = codigoCaja(cercanas[0])
                                    val dist = formatoDistancia(cercanas[0].distancia_m)
                                    val lbl = "Caja cercana: $nm0 ($dist)"
                                    append(lbl)
                                    // The count suffix is added only for two or more boxes. For
                                    // example, with 3 entries the text "   ▾ 3 cercanas" is
                                    // appended in blue semibold, and pushStyle/pop limit that
                                    // style to the suffix only.
                                    if (cercanas.size > 1) {
                                        pushStyle(
                                            SpanStyle(color = Color(0xFF0077B6), fontWeight = FontWeight.SemiBold)
                                        )
                                        append("   \u25BE ${cercanas.size} cercanas")
                                        pop()
                                    }
                                }
                                // Each tap flips the menu between open and closed; tapping outside
                                // closes it through onDismissRequest.
                                OutlinedButton(
                                    onClick = { menuNapAbierto = !menuNapAbierto },
                                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp),
                                ) { Text(etiquetaNapCercana) }
                                DropdownMenu(
                                    expanded = menuNapAbierto,
                                    onDismissRequest = { menuNapAbierto = false },
                                ) {
                                    // One item per nearby box, with its position in the list.
                                    // Picking an item first closes the menu and then passes that
                                    // box to onPickNap, so the menu is already closed when the
                                    // caller reacts.
                                    cercanas.forEachIndexed { i, cap ->
                                        DropdownMenuItem(
                                            text = {
                                                Column {
                                                    val nombreCaja = codigoCaja(cap)
                                                    Text(
                                                        text = if (i == 0) "$nombreCaja (mas cerca)" else nombreCaja,
                                                        fontWeight = FontWeight.Bold,
                                                        style = MaterialTheme.typography.bodySmall,
                                                    )
                                                    // disp > 0 shows "con puertos" in green; disp of 0
                                                    // or less shows "LLENA" in grey, but the item stays
                                                    // clickable either way.
                                                    Text(
                                                        text = formatoDistancia(cap.distancia_m) +
                                                            if ((cap.disp > 0)) " - con puertos" else " - LLENA",
                                                        style = MaterialTheme.typography.labelSmall,
                                                        color = if ((cap.disp > 0)) Color(0xFF21D36B) else Color(0xFF9E9E9E),
                                                    )
                                                }
                                            },
                                            onClick = { menuNapAbierto = false; onPickNap(cap) },
                                        )
                                    }
                                }
                            }
                        }
                        // This calls onCorregirUbicacion, which is a different callback from
                        // onCentrarEnMi in the relocation view, even though both use the same
                        // location icon.
                        OutlinedButton(
                            onClick = onCorregirUbicacion,
                            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp),
                        ) {
                            Icon(Icons.Filled.MyLocation, contentDescription = null)
                            Spacer(Modifier.size(4.dp))
                            Text("Mi ubicacion")
                        }
                        // This is the way into relocation mode from this overlay; its red text and
                        // border match the red card that relocation mode shows.
                        OutlinedButton(
                            onClick = onToggleReubicar,
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFFB91C1C)),
                            border = androidx.compose.foundation.BorderStroke(
                                1.dp, Color(0xFFB91C1C).copy(alpha = 0.6f),
                            ),
                            contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp),
                        ) {
                            Icon(Icons.Filled.MyLocation, contentDescription = null)
                            Spacer(Modifier.size(4.dp))
                            Text("Reubicar domicilio")
                        }
                        // The route-drawing entry appears only when the map has an assigned NAP
                        // (mapa.nap). Without one, the user has no way to start drawing mode from
                        // this overlay.
                        if (mapa.nap != null) {
                            Button(
                                onClick = onToggleDibujar,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = Color(0xFF246B83),
                                    contentColor = Color.White,
                                ),
                                contentPadding = PaddingValues(horizontal = 8.dp, vertical = 6.dp),
                            ) {
                                Icon(Icons.Filled.Edit, contentDescription = null)
                                Spacer(Modifier.size(4.dp))
                                Text("Dibujar ruta de fibra")
                            }
                        }
                    }
                }
            }
        }
    }
}

/** FAB para cambiar estilo del mapa. */
@Composable
fun MapStyleFab(
    style: MapStyle,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Both whens are used as expressions over the three MapStyle values, so adding a new style
    // will not compile until each one maps it to a label and a background.
    val etiqueta = when (style) {
        MapStyle.STREETS -> "Calles"
        MapStyle.SATELLITE -> "Satélite"
        MapStyle.HYBRID -> "Híbrido"
    }
    val fondo = when (style) {
        MapStyle.STREETS -> Color.White
        MapStyle.SATELLITE -> Color(0xFF1F2937)
        MapStyle.HYBRID -> Color(0xFF246B83)
    }
    // Dark icon and text on the white Calles background, and white on the two dark backgrounds.
    val tinte = if (style == MapStyle.STREETS) Color(0xFF1F2937) else Color.White
    // The modifier order matters: shadow and clip share the 24.dp rounded shape, so the background
    // and ripple stay inside the pill. The padding comes after clickable, so the padded edge is
    // also tappable. containerColor repeats the background color so the Card does not paint its
    // default surface over it.
    Card(
        modifier = modifier
            .shadow(elevation = 6.dp, shape = RoundedCornerShape(24.dp))
            .clip(RoundedCornerShape(24.dp))
            .background(fondo)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        colors = CardDefaults.cardColors(containerColor = fondo),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Filled.Layers,
                contentDescription = "Cambiar estilo de mapa",
                tint = tinte,
                modifier = Modifier.size(20.dp),
            )
            Spacer(Modifier.size(6.dp))
            Text(
                text = etiqueta,
                color = tinte,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * Draws one legend entry as a 10.dp filled circle in the given color next to a small label; it is
 * private and is used only by the legend row of UnifiedOverlay.
 */
@Composable
private fun LegendItem(color: Color, label: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(10.dp)
                .background(color, CircleShape),
        )
        Spacer(Modifier.size(4.dp))
        Text(text = label, style = MaterialTheme.typography.labelSmall)
    }
}
