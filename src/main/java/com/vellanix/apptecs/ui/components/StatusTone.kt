package com.vellanix.apptecs.ui.components

import androidx.compose.ui.graphics.Color

/**
 * WARN and BAD use the same amber and red values as PendingBanner.
 */
enum class StatusTone(val color: Color) {
    NEUTRAL(Color(0xFF94A3B8)),   // gris neutro
    OK(Color(0xFF5C9B2B)),        // verde éxito
    WARN(Color(0xFFCC8400)),      // ámbar pending
    BAD(Color(0xFFC62828)),       // rojo error / fail
    INFO(Color(0xFF246B83)),      // azul para en-curso
}
