package com.vellanix.apptecs.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Tonos del rol aplicados con compensación según el fondo del tema:
 *  - Tema claro: se oscurecen solo si NO alcanzan contraste WCAG-AA sobre el fondo claro.
 *  - Tema oscuro: se aclaran (interpolación hacia blanco) para leer sobre el fondo oscuro.
 *
 * Se derivan solo de colorScheme.background.
 */
object TonosTema {
    /**
     * Composable getters re-derive each tone from the current theme on every read. Nothing is
     * cached.
     */
    val verde: Color @Composable get() = legible(Color(0xFF2E7D32))
    val ambar: Color @Composable get() = legible(Color(0xFFB26A00))
    val rojo: Color @Composable get() = legible(Color(0xFFC62828))
    val azul: Color @Composable get() = legible(Color(0xFF1565C0))
    val gris: Color @Composable get() = legible(Color(0xFF616161))
}
