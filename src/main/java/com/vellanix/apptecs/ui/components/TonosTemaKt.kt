@file:JvmName("TonosTemaKt")

package com.vellanix.apptecs.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * Adapta un color con compensación según el fondo activo:
 *  - Tema claro: oscurece solo si no alcanza contraste WCAG-AA (4.5:1) sobre #FFFBFE.
 *  - Tema oscuro: aclara (+255*0.55) para leer sobre el fondo oscuro.
 * Se decide por el fondo del tema real (no por isSystemInDarkTheme).
 */
@Composable
fun legible(color: Color): Color {
    // RGB 0..255 con redondeo, no truncado.
    val rgb = ((color.red * 255f + 0.5f).toInt() shl 16) or ((color.green * 255f + 0.5f).toInt() shl 8) or (color.blue * 255f + 0.5f).toInt()
    // Any background with luminance below 0.5 counts as dark.
    val dark = MaterialTheme.colorScheme.background.luminance() < 0.5f
    val ajustado = if (!dark) oscurecerHastaContraste(rgb, FONDO_CLARO_RGB) else aclararRgb(rgb, ACLARAR_OSCURO)
    // Returns the input Color itself when no darkening was needed, avoiding 8-bit rounding loss.
    if (!dark && ajustado == rgb) return color
    // Alpha is always taken from the input.
    return Color(((ajustado shr 16) and 0xFF) / 255f, ((ajustado shr 8) and 0xFF) / 255f, (ajustado and 0xFF) / 255f, color.alpha)
}
