package com.vellanix.apptecs.ui.mapared.caja.dentro

// PROVISIONAL: la pestaña "Por dentro" reemplaza este marcador (se borra al unir).
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun PorDentroTab(cajaId: Int, modifier: Modifier = Modifier, onEnVivo: (() -> Unit)? = null, requestOpen: ((Int) -> Unit)? = null) {}
