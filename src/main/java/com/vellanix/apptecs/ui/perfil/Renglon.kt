/*
 * Plain holder for one clickable row's icon, texts, optional value, attention flag and action.
 */
package com.vellanix.apptecs.ui.perfil

import androidx.compose.ui.graphics.vector.ImageVector

internal class Renglon(
    val icon: ImageVector,
    val titulo: String,
    val detalle: String,
    val dato: String?,
    val atencion: Boolean,
    val onClick: () -> Unit,
)
