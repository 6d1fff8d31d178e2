package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun Pastilla(texto: String, fondo: Color) {
    Text(
        texto,
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        modifier = Modifier.background(fondo, RoundedCornerShape(6.dp))
            .padding(horizontal = 7.dp, vertical = 2.dp)
    )
}

// Takes the hour and minutes from a timestamp laid out as "yyyy-MM-ddTHH:mm..."
private fun horaDe(t: String?): String? {
    if (t == null || t.length < 16) return null
    // Parsing the hour as a number drops its leading zero, so "09" and "05" become "9:05", while
    // the minutes keep theirs.
    val h = t.substring(11, 13).toIntOrNull() ?: return null
    val m = t.substring(14, 16)
    return "$h:$m"
}

private fun desde(t: String?, leido: String?): String {
    val h = horaDe(t) ?: return ""
    // horaDe already returns null for a null t; this check lets t be used as non-null below.
    if (t == null) return ""
    // Only the first ten characters (the date) are compared, so the day and month are shown just
    // when they differ.
    val mismoDia = leido != null && leido.length >= 10 &&
            leido.substring(0, 10) == t.substring(0, 10)
    if (mismoDia) return " desde las $h"
    // Day "07" and month "03" give "7/3".
    val dia = t.substring(8, 10).toIntOrNull()
    val mes = t.substring(5, 7).toIntOrNull()
    return if (dia != null && mes != null) " desde el $dia/$mes a las $h"
    else " desde las $h"
}

@Composable
private fun CirculoIcono(icono: ImageVector, fondo: Color, color: Color) {
    Box(
        modifier = Modifier
            .size(96.dp)
            .background(fondo, CircleShape),
        contentAlignment = Alignment.Center
    ) {
        Icon(icono, contentDescription = null, modifier = Modifier.size(52.dp), tint = color)
    }
}
