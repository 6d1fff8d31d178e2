package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.vellanix.apptecs.data.api.dto.CajaVivoResponse
import com.vellanix.apptecs.ui.mapared.CajaRed
import com.vellanix.apptecs.ui.mapared.comoLlegar

// This file holds the live-status tab of the box screen: it starts the fetch loop tied to the
// lifecycle and picks which panel to show (offline, loading, error, blocked or the list).
private val Teal = Color(0xFF246B83)
private val TextoGris = Color(0xFF40484C)

@Composable
fun EnVivoTab(
    cajaId: Int,
    caja: CajaRed?,
    onVerPorDentro: () -> Unit,
    onVerMapa: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keying on cajaId resets all of this state when the box changes, so a new box never shows the
    // previous box's data or error.
    var datos by remember(cajaId) { mutableStateOf<CajaVivoResponse?>(null) }
    var fallo by remember(cajaId) { mutableStateOf(Fallo.NINGUNO) }
    var redCaida by remember(cajaId) { mutableStateOf(false) }
    var codigoHttp by remember(cajaId) { mutableIntStateOf(0) }
    var reintento by remember(cajaId) { mutableIntStateOf(0) }
    var primera by remember(cajaId) { mutableStateOf(true) }

    // Keying on reintento means bumping it cancels the running loop and starts a new one.
    // repeatOnLifecycle runs cargarDatos while the screen is at least STARTED, cancels it when
    // stopped, and runs it again when started.
    LaunchedEffect(cajaId, reintento) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
            cargarDatos(context, cajaId, { datos = it }, { fallo = it }, { codigoHttp = it }, { redCaida = it }, { primera = false })
        }
    }
    // A local copy lets the branches below smart-cast it to non-null.
    val d = datos

    Box(modifier = modifier.fillMaxSize().background(Color(0xFFF8FAFC)), contentAlignment = Alignment.TopStart) {
        when {
            // Falla de red sin datos que mostrar, o con la red marcada como caída: pantalla de
            // sin conexión. Va antes del caso datos == null para que no se muestre la de error.
            fallo == Fallo.RED && (d == null || redCaida) -> PantallaSinConexion(
                onVerPorDentro = onVerPorDentro,
                onVerMapa = onVerMapa,
                onReintentar = { reintento++ },
            )
            // The spinner only shows before the first load ends. Later, null data with no failure
            // falls to the error screen.
            d == null && fallo == Fallo.NINGUNO && primera -> {
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(28.dp), color = Teal, strokeWidth = 3.dp)
                    Spacer(Modifier.height(12.dp))
                    Text("Consultando la caja…", color = TextoGris, fontSize = 14.sp)
                }
            }
            d == null -> PantallaError(codigoHttp) { reintento++ }
            // Only an explicit false shows this screen. Any other value goes to the list.
            d.permitido == false -> PantallaLejos(d, caja) { caja?.let { comoLlegar(context, it) } }
            else -> ListaEnVivo(d, fallo != Fallo.NINGUNO)
        }
    }
}
