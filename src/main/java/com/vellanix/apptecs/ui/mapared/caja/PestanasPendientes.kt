package com.vellanix.apptecs.ui.mapared.caja

// PROVISIONAL: cada pestaña de la caja reemplaza aquí su marcador (se borra al unir).
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.vellanix.apptecs.ui.mapared.CajaRed

@Composable
fun EnVivoTab(cajaId: Int, caja: CajaRed?, onVerPorDentro: () -> Unit, onVerMapa: () -> Unit, modifier: Modifier = Modifier) {}
