package com.vellanix.apptecs.ui.mapared.caja

// PROVISIONAL: cada pestaña de la caja reemplaza aquí su marcador (se borra al unir).
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun FotosTab(cajaId: Int, esCierre: Boolean, modifier: Modifier = Modifier) {}
