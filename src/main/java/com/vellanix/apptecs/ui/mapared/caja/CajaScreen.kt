package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Navigation
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import com.vellanix.apptecs.data.repo.MapaRedRepository
import com.vellanix.apptecs.ui.mapared.CajaRed
import com.vellanix.apptecs.ui.mapared.comoLlegar
import com.vellanix.apptecs.ui.mapared.renglonCaja
import com.vellanix.apptecs.ui.mapared.tituloCaja
import com.vellanix.apptecs.ui.mapared.caja.dentro.PorDentroTab

/** Detalle de UNA caja como pantalla con pestañas (Por dentro / En vivo /
 *  Fotos). La AppBar vive fuera del scroller de cada pestaña (cada una maneja
 *  su propio scroll, cuando lo necesita), así que no se mueve al hacer scroll.
 *
 *  [seccion] elige la pestaña inicial ("vivo" | "fotos" | "dentro"); un valor
 *  que no está entre las pestañas disponibles (p. ej. "vivo" en una caja de
 *  cierre/proyecto) cae a "dentro" una vez cargada la caja.
 *
 *  [onAbrirCaja] se pasa a la pestaña "Por dentro" para abrir otra caja desde
 *  adentro de ésta. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CajaScreen(
    cajaId: Int,
    seccion: String,
    onBack: () -> Unit,
    onAbrirCaja: ((Int) -> Unit)? = null,
) {
    val context = LocalContext.current
    // Caja cruda desde el repo; null si el id no existe en el último guardado
    // o no tiene coordenadas.
    var caja by remember(cajaId) { mutableStateOf<CajaRed?>(null) }
    var cargada by remember(cajaId) { mutableStateOf(false) }
    // Keyed on `cajaId`, so opening another caja from inside this one reloads it and resets
    // `cargada`.
    LaunchedEffect(cajaId) {
        // A failed read of the saved data is treated like a missing id: `caja` stays null.
        caja = runCatching { MapaRedRepository(context).guardado() }.getOrNull()
            ?.resp?.cajas?.firstOrNull { it.id == cajaId }
            ?.let { c -> c.lat?.let { la -> c.lon?.let { lo -> CajaRed(c, la, lo) } } }
        // Set even when `caja` is null, so the tab content can render once the lookup has
        // finished, whatever its result.
        cargada = true
    }
    // Both flags must compare equal to false, so a caja that isn't loaded, or that is a cierre or
    // a proyecto, gets only "dentro" and "fotos".
    val puedeVivo = caja != null && caja!!.esCierre == false && caja!!.proyecto == false
    val secciones = if (puedeVivo) listOf("vivo", "dentro", "fotos") else listOf("dentro", "fotos")
    // Pestaña elegida por el usuario (sobrevive a cambios de configuración);
    // `seccion` solo define la pestaña con la que se entra.
    var elegida by rememberSaveable(cajaId) { mutableStateOf(seccion) }
    // While the caja is still loading, `secciones` lacks "vivo", so the requested tab is kept as
    // is to avoid falling to "dentro" too early. Once loading ends, a tab that isn't offered shows
    // "dentro", but `elegida` itself keeps its value.
    val seccionActiva = if (elegida in secciones || !cargada && caja == null) elegida else "dentro"

    Column(Modifier.fillMaxSize().background(Color(0xFFF8FAFC))) {
        // AppBar fuera del scroller de cada pestaña: no se mueve al scrollear.
        TopAppBar(
            title = {
                Column {
                    Text(caja?.let { tituloCaja(it) } ?: "Caja",
                        style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold,
                        fontSize = 17.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis)
                    caja?.let { c ->
                        Text(renglonCaja(c),
                            style = MaterialTheme.typography.labelSmall,
                            fontSize = 11.sp,
                            color = Color.White.copy(alpha = 0.85f),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis)
                    }
                }
            },
            modifier = Modifier.zIndex(2f),
            navigationIcon = { IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Regresar", tint = Color.White)
            } },
            actions = {
                caja?.let { c ->
                    IconButton(onClick = { comoLlegar(context, c) }) {
                        Icon(Icons.Default.Navigation, "Cómo llegar", tint = Color.White)
                    }
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Teal, titleContentColor = Color.White,
                navigationIconContentColor = Color.White, actionIconContentColor = Color.White),
        )
        // Pestañas (solo si hay más de una).
        if (secciones.size > 1) {
            Row(
                Modifier.zIndex(2f)
                    .fillMaxWidth().background(Color.White)
            ) {
                secciones.forEach { s ->
                    val activa = s == seccionActiva
                    // Each tab takes an equal share of the width through weight 1.
                    Column(
                        Modifier.weight(1f)
                            .clickable { elegida = s },
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Text(
                            if (s == "vivo") "En vivo" else if (s == "fotos") "Fotos" else "Por dentro",
                            modifier = Modifier.padding(vertical = 13.dp),
                            fontWeight = FontWeight.Bold,
                            fontSize = 14.sp,
                            color = if (activa) Teal else TextoGris,
                            textAlign = TextAlign.Center,
                        )
                        // línea de acento gruesa bajo la activa, fina bajo las demás
                        Box(
                            Modifier.fillMaxWidth().height(if (activa) 3.dp else 1.dp)
                                .background(if (activa) Teal else Color(0xFFDFE5E8))
                        )
                    }
                }
            }
        }
        // Contenido de la pestaña activa, recortado al espacio restante.
        Box(Modifier.weight(1f).fillMaxWidth().clipToBounds()) {
            // Before loading ends, no branch matches and the area stays empty. "vivo" additionally
            // needs `puedeVivo`, so it never renders for a cierre or proyecto.
            when {
                // This callback switches the tab inside this screen. `onBack` is reused to return
                // to the map.
                seccionActiva == "vivo" && puedeVivo ->
                    EnVivoTab(cajaId, caja, onVerPorDentro = { elegida = "dentro" }, onVerMapa = onBack,
                        modifier = Modifier.fillMaxSize())
                // After loading, these tabs render with a null `caja` too. The id alone is enough
                // for them.
                seccionActiva == "fotos" && (caja != null || cargada) ->
                    FotosTab(cajaId = cajaId, esCierre = caja?.esCierre == true, modifier = Modifier.fillMaxSize())
                seccionActiva == "dentro" && (caja != null || cargada) ->
                    PorDentroTab(cajaId, modifier = Modifier.fillMaxSize(),
                        // null si la caja no admite la pestaña "En vivo"
                        onEnVivo = if (puedeVivo) ({ elegida = "vivo" }) else null,
                        requestOpen = onAbrirCaja)
            }
        }
    }
}
