package com.vellanix.apptecs.ui.components

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Altura de la barra de navegación inferior del sistema, en dp.
 *
 * Toma el mayor valor entre [WindowInsets.navigationBars] de Compose y los
 * insets de navegación leídos directamente del decor view de la Activity.
 * Se vuelve a leer en cada recomposición.
 */
@Composable
fun alturaBarraSistema(): Float {
    val density = LocalDensity.current
    val inferior = WindowInsets.navigationBars.getBottom(density)
    val context = LocalContext.current
    // Recorre la cadena de ContextWrappers hasta encontrar la Activity.
    var c: Context? = context
    while (c is ContextWrapper) {
        // Activity is itself a ContextWrapper, so this stop prevents unwrapping past it.
        if (c is Activity) break
        c = c.baseContext
    }
    val activity = c as? Activity
    // With no Activity found, or no root insets yet, this falls back to 0.
    val fallback = activity?.window?.decorView?.let { decor ->
        ViewCompat.getRootWindowInsets(decor)
            ?.getInsets(WindowInsetsCompat.Type.navigationBars())?.bottom ?: 0
    } ?: 0
    // Both insets are in pixels, so the larger is taken before converting to dp; for example, 126
    // px at density 3.0 gives 42 dp.
    val altura = density.run { maxOf(inferior, fallback).toDp() }
    return altura.coerceAtLeast(0.dp).value
}
