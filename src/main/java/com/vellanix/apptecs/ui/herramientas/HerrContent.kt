package com.vellanix.apptecs.ui.herramientas

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController

/**
 * Pestaña Herramientas (etapa 1): el test de internet abre `diag` dentro de la pestaña; señal,
 * Wi-Fi y antena son pantallas de nivel superior.
 */
@Composable
fun HerrContent(
    onOpenSenal: (Int, Int) -> Unit,
    onOpenWifi: () -> Unit,
    onOpenAntenaTrabajo: (Int, Int) -> Unit,
    nav: NavHostController,
) {
    HerramientasScreen(
        onProbarInternet = { nav.navigate("diag") },
        onSenal = onOpenSenal,
        onWifi = onOpenWifi,
        onAntena = onOpenAntenaTrabajo,
    )
}
