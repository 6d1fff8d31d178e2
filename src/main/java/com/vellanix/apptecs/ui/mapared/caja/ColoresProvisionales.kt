// PROVISIONAL: colores de EnVivoTab.kt (Teal, TextoGris, Rojo) para que compile la pestaña Fotos; se borra al unir con EnVivoTab.kt.
package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.ui.graphics.Color

internal val Teal = Color(0xFF246B83)
internal val Rojo = Color(0xFFC62828)
val TextoGris = Color(0xFF40484C)
