package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Fondo claro redondeado con borde fino de los renglones elegibles. */
fun Modifier.liquidCard(): Modifier = clip(RoundedCornerShape(12.dp))
    .background(Color(0xFFF5F5F7))
    .border(1.dp, Color(0x1F000000), RoundedCornerShape(12.dp))
