/*
 * Chooses between the new and the classic Inicio screen from a stored flag, and provides the
 * report state and top bar both screens share. rememberReportesInicio exposes the Room reports as
 * a State that updates by itself. It also provides refrescar, which pulls from the server once on
 * entry and again on demand while tracking loading, offline and meta. InicioTopBar shows the
 * unread notification count, read from its own repository flow, beside the refresh and
 * notification actions.
 */
package com.vellanix.apptecs.ui.main.tabs

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.vellanix.apptecs.data.local.ReporteEntity
import com.vellanix.apptecs.data.repo.Etapa1Flag
import com.vellanix.apptecs.data.repo.NotificacionesRepository
import com.vellanix.apptecs.data.repo.ReportesMeta
import com.vellanix.apptecs.data.repo.ReportesRepository
import com.vellanix.apptecs.ui.components.RefreshAction
import kotlinx.coroutines.launch

/**
 * Pestaña Inicio: la lista nueva con la etapa 1 activa, si no la clásica. [onOpenIncidencia]
 * queda para las fallas asignadas, que llegan con la parte de incidencias.
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun InicioContent(
    onOpenDetalle: (Int) -> Unit,
    onOpenTrabajoYRuta: (Int) -> Unit,
    onOpenNotifs: () -> Unit,
    onOpenIncidencia: (Int) -> Unit,
    onOpenListaIncidencias: () -> Unit,
) {
    // Collected as state, so changing the flag switches screens while the tab stays open.
    val nuevo by Etapa1Flag.estado(LocalContext.current).collectAsStateWithLifecycle()
    if (nuevo) InicioNuevoScreen(onOpenDetalle, onOpenTrabajoYRuta, onOpenNotifs, onOpenListaIncidencias)
    else InicioScreen(onOpenDetalle, onOpenNotifs)
}

/**
 * Reportes del técnico para Inicio: lo que hay en Room al instante, y un refresh del servidor al
 * entrar y con [refrescar]. Sin red queda [sinRed] y se sigue mostrando lo guardado.
 */
internal class ReportesInicio(
    val reportes: State<List<ReporteEntity>>,
    val cargando: Boolean,
    val sinRed: Boolean,
    val meta: ReportesMeta?,
    val refrescar: () -> Unit,
)

@Composable
internal fun rememberReportesInicio(): ReportesInicio {
    val context = LocalContext.current
    /**
     * Keyed on context, so the repository and the flow below are created once rather than on every
     * recomposition.
     */
    val repo = remember(context) { ReportesRepository(context) }
    /**
     * Starts as an empty list until Room emits.
     */
    val reportes = remember(repo) { repo.observe() }.collectAsStateWithLifecycle(initialValue = emptyList())
    var cargando by remember { mutableStateOf(false) }
    var sinRed by remember { mutableStateOf(false) }
    var meta by remember { mutableStateOf<ReportesMeta?>(null) }
    val scope = rememberCoroutineScope()
    /**
     * Each call launches its own coroutine in the composition's scope, which is cancelled when
     * this leaves composition.
     */
    val refrescar: () -> Unit = {
        scope.launch {
            cargando = true
            // Success stores meta and clears sinRed. Failure only sets sinRed, keeping the
            // previous meta and whatever Room already holds.
            repo.refresh()
                .onSuccess { meta = it; sinRed = false }
                .onFailure { sinRed = true }
            // Reset after either outcome.
            cargando = false
        }
    }
    /**
     * Refreshes once on entry, and again only if repo changes.
     */
    LaunchedEffect(repo) { refrescar() }
    /**
     * cargando, sinRed and meta are passed as plain values read now, while reportes stays a State
     * read by the caller. A change to those vars recomposes this function and builds a new holder.
     */
    return ReportesInicio(reportes, cargando, sinRed, meta, refrescar)
}

/** Barra superior de Inicio: título, actualizar y la campana con las no leídas. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun InicioTopBar(
    titulo: String,
    cargando: Boolean,
    onRefrescar: () -> Unit,
    onOpenNotifs: () -> Unit,
    acciones: @Composable () -> Unit = {},
) {
    val context = LocalContext.current
    // 0 until the first emission, which keeps the badge hidden.
    val noLeidas by remember(context) { NotificacionesRepository(context).observeUnreadCount() }
        .collectAsStateWithLifecycle(initialValue = 0)
    TopAppBar(
        title = { Text(titulo) },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.primary,
            titleContentColor = MaterialTheme.colorScheme.onPrimary,
            actionIconContentColor = MaterialTheme.colorScheme.onPrimary,
        ),
        actions = {
            acciones()
            RefreshAction(loading = cargando, onClick = onRefrescar)
            IconButton(onClick = onOpenNotifs) {
                // The badge appears only when there is at least one unread notification.
                BadgedBox(badge = { if (noLeidas > 0) Badge { Text("$noLeidas") } }) {
                    Icon(Icons.Filled.Notifications, contentDescription = "Notificaciones")
                }
            }
        }
    )
}
