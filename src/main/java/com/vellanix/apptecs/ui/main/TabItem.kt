package com.vellanix.apptecs.ui.main

import androidx.compose.ui.graphics.vector.ImageVector

/** Pestaña de la barra inferior: ruta del grafo interno, texto e ícono. */
data class TabItem(val route: String, val label: String, val icon: ImageVector)
