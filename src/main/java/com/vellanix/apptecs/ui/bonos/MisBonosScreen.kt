/*
 * Builds the weekly bonus screen: it reads one UI state from MisBonosViewModel and turns it into a
 * top bar, a snackbar, a lazy list of cards and up to two appeal dialogs. Data flows one way: the
 * view model's state drives rendering, and user actions go back as view model calls (apelar,
 * consume*, retry). Speed and warranty bonuses are merged into one chronologically sorted list,
 * and lost bonuses that can still be appealed are counted to show a notice. Screen-local state
 * (active tab, open dialog, rules toggle, list scroll) lives in remember holders created in
 * MisBonosScreen and passed down to the row builders.
 */
package com.vellanix.apptecs.ui.bonos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.vellanix.apptecs.data.api.dto.GarantiaBonoDto
import com.vellanix.apptecs.data.api.dto.MisBonosResponse
import com.vellanix.apptecs.data.api.dto.MisNumerosResponse
import com.vellanix.apptecs.data.api.dto.RapidezBonoDto
import com.vellanix.apptecs.ui.components.TonosTema
import com.vellanix.apptecs.ui.main.tabs.pesos
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Marks lost bonuses, the lost-count line in the summary and the appeal notice, whose background
 * uses it at 8% alpha.
 */
internal val ROJO = Color(0xFFC62828)

/** Montos de los bonos, como en el resto de la app. */
internal fun dinero(monto: Double) = pesos(monto)

// Estado del diálogo de apelación: el motivo es la clave del mapa ("" = sin elegir).
internal fun motivoDe(motivo: MutableState<String>): String? = motivo.value.takeIf { it.isNotBlank() }
/**
 * These helpers read and write the appeal dialog's three state holders; motivoDe turns a blank key
 * into null, which the send button treats as no reason chosen.
 */
internal fun textoDe(texto: MutableState<String>): String = texto.value
internal fun setMenu(menu: MutableState<Boolean>, abierto: Boolean) { menu.value = abierto }
internal fun setMotivo(motivo: MutableState<String>, k: String) { motivo.value = k }
internal fun setTexto(texto: MutableState<String>, t: String) { texto.value = t }

/** "Mis bonos": bono de rapidez y de garantías por semana, mis números y las apelaciones. */
@Composable
fun MisBonosScreen(onBack: () -> Unit, onOpenReporte: (Int) -> Unit) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the state
    // survives recomposition and configuration changes.
    val vm: MisBonosViewModel = viewModel()
    val state = vm.state.collectAsStateWithLifecycle()
    val s = state.value
    // A null date means the current week; any chosen date counts as a past week, which hides the
    // numbers card and forces the first tab.
    val esActual = s.fecha == null
    // Tab 0 is the week's bonuses and tab 1 the warranties still running, matching
    // SelectorPestanas.
    val tab = remember { mutableIntStateOf(0) }
    val apelando = remember { mutableStateOf<GarantiaBonoDto?>(null) }
    val apelandoRapidez = remember { mutableStateOf<RapidezBonoDto?>(null) }
    val comoSeGana = remember { mutableStateOf(false) }
    val lista = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val snack = remember { SnackbarHostState() }
    MisBonosResetTab(esActual, tab)
    // Consuming after the snackbar closes resets the key to null, so the same message arriving
    // again still counts as a change and is shown again.
    LaunchedEffect(s.info) { s.info?.let { snack.showSnackbar(it); vm.consumeInfo() } }
    LaunchedEffect(s.error) { s.error?.let { snack.showSnackbar(it); vm.consumeError() } }
    // Enviada la apelación se cierra el diálogo; la lista ya se recargó.
    LaunchedEffect(s.apelacionOk) {
        // Both dialog holders are cleared because the flag does not say which kind of appeal was
        // sent.
        if (s.apelacionOk) { apelando.value = null; apelandoRapidez.value = null; vm.consumeApelacionOk() }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mis bonos") },
                navigationIcon = { VolverIconContent(onBack)() },
                actions = { with(MisBonosTopBarActions(vm, state)) { invoke() } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.primary, titleContentColor = MaterialTheme.colorScheme.onPrimary, navigationIconContentColor = MaterialTheme.colorScheme.onPrimary, actionIconContentColor = MaterialTheme.colorScheme.onPrimary),
            )
        },
        snackbarHost = { SnackbarHost(snack) },
    ) { pad ->
        val d = s.data
        // With no data yet, the body is only a loading label or a retry button, and
        // return@Scaffold skips the list and dialogs.
        if (d == null) {
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                if (s.loading) Text("Cargando…", color = MaterialTheme.colorScheme.onSurfaceVariant)
                else TextButton(onClick = MisBonosRetryRefresh(vm)) { Text("Reintentar") }
            }
            return@Scaffold
        }
        // A bonus is counted as appealable only if the server marks it apelable and it has no
        // appeal yet; BonoCard uses the same test to show its Apelar button.
        val perdidasApelables = d.perdidas.filter { it.apelable && it.apelacion == null }
        val rapidezApelables = d.rapidez.filter { it.apelable && it.apelacion == null }
        val nApelables = perdidasApelables.size + rapidezApelables.size
        // Rapidez y garantías juntas, en orden cronológico de cierre.
        val filas = (d.rapidez.map { FilaBono.Rapida(it) } + d.garantias.map { FilaBono.Garantia(it) })
            .sortedBy { f -> if (f is FilaBono.Rapida) f.r.fecha_out else (f as FilaBono.Garantia).g.fecha_out }
        // The numbers card is dropped for past weeks even if the state still holds numbers.
        val numeros = s.numeros.takeIf { esActual }
        // Index of the first bonus row: one for the numbers card if present, one for the appeal
        // notice if any bonus is appealable, plus three fixed items. For example, numbers shown
        // and 2 appealable bonuses give 1 + 1 + 3 = 5. It must match the items MisBonosLazyContent
        // emits before the rows.
        val indicePrimeraFila = (if (numeros != null) 1 else 0) + (if (nApelables > 0) 1 else 0) + 3
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad),
            state = lista,
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Past weeks always pass tab 0, whatever the remembered tab holds.
            MisBonosLazyContent(numeros, nApelables, if (esActual) tab.intValue else 0, filas, d, state, esActual, vm,
                perdidasApelables, rapidezApelables, scope, lista, indicePrimeraFila, tab, onOpenReporte,
                apelandoRapidez, apelando, comoSeGana)(this)
        }
        // The title falls back from client to service number to id, so it always names the job.
        apelando.value?.let { g ->
            ApelarDialog("Apelar garantía · ${g.cliente ?: g.no_servicio ?: g.id}", d.motivos, s.enviando,
                { m, t, f -> vm.apelar(g.id, m, t, f) }, { apelando.value = null })
        }
        // Speed appeals send tipo = "rapidez" and use their own reason list; warranty appeals keep
        // the call's default tipo.
        apelandoRapidez.value?.let { r ->
            ApelarDialog("Apelar rapidez · ${r.cliente ?: r.no_servicio ?: r.id}", d.motivos_rapidez, s.enviando,
                { m, t, f -> vm.apelar(r.id, m, t, f, tipo = "rapidez") }, { apelandoRapidez.value = null })
        }
    }
}

// ── Los renglones de la lista (ver MisBonosLazyContent) ──────────────────────────────────

@Composable
internal fun LazyItemScope.MisBonosScreenContent(numeros: MisNumerosResponse, state: State<MisBonosUiState>) =
    with(MisBonosNumerosItem(numeros, state)) { invoke() }

/**
 * The MisBonosScreenContent overloads are told apart only by their parameter lists, so adding one
 * with the same parameter types would clash at compile time.
 */
@Composable
internal fun LazyItemScope.MisBonosScreenContent(d: MisBonosResponse, esActual: Boolean, vm: MisBonosViewModel) =
    SelectorSemanaItem(d, esActual, vm).invoke(this)

@Composable
internal fun LazyItemScope.MisBonosScreenContent(d: MisBonosResponse, esActual: Boolean) = ResumenGrandeItem(d, esActual).invoke(this)

@Composable
internal fun LazyItemScope.MisBonosScreenContent(
    d: MisBonosResponse, perdidasApelables: List<GarantiaBonoDto>, rapidezApelables: List<RapidezBonoDto>,
    scope: CoroutineScope, lista: LazyListState, indicePrimeraFila: Int,
) = AvisoApelarItem(d, perdidasApelables, rapidezApelables, scope, lista, indicePrimeraFila).invoke(this)

/**
 * tabActiva is the tab to draw as selected, while tab is the holder the tabs write to when tapped.
 */
@Composable
internal fun LazyItemScope.MisBonosScreenContent(esActual: Boolean, tabActiva: Int, d: MisBonosResponse, tab: MutableIntState) =
    SelectorPestanasItem(esActual, tabActiva, d, tab).invoke(this)

/** Lista vacía. */
@Composable
internal fun MisBonosScreenContent() =
    Text("No hay trabajos en esta lista.", Modifier.fillMaxWidth().padding(16.dp), textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant)

/** Encabezado de las garantías en curso. */
@Composable
internal fun LazyItemScope.MisBonosScreenContent(d: MisBonosResponse) = TextoPlazoGarantia(d).invoke(this)

/**
 * The button flips the shared toggle, and its label shows the action that tapping will take.
 */
@Composable
internal fun MisBonosScreenContent(comoSeGana: MutableState<Boolean>) =
    TextButton(onClick = { comoSeGana.value = !comoSeGana.value }) { Text(if (comoSeGana.value) "Ocultar cómo se gana" else "¿Cómo se gana el bono?") }

/** Las reglas de la semana: rapidez, garantías y hasta cuándo se apela. */
@Composable
internal fun LazyItemScope.ComoSeGanaDetalle(d: MisBonosResponse) {
    // The warranty heading uses plazo_dias.toInt(), which drops any fraction: 30.0 shows as 30.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        with(RapidezSeccionItem(d)) { invoke() }
        Seccion("Garantía · si en ${d.reglas.plazo_dias.toInt()} días no regresa la falla")
        Text("Instalación de fibra ${dinero(d.reglas.gar_inst_fibra)}, de antena ${dinero(d.reglas.gar_inst_antena)}, reparación ${dinero(d.reglas.gar_rep)}.", style = MaterialTheme.typography.bodySmall)
        // With no appeal deadline in the rules, this line is left out rather than shown empty.
        d.reglas.apelar_limite?.let { Text("Puedes apelar un bono perdido hasta $it.", style = MaterialTheme.typography.bodySmall) }
    }
}

/**
 * Section heading style shared by the rules panel.
 */
@Composable
internal fun Seccion(texto: String) =
    Text(texto, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)

// ── Tarjetas ───────────────────────────────────────────────────────────────────────────────

/** Semana visible con flechas; a la siguiente solo se va desde una semana pasada. */
@Composable
internal fun SelectorSemana(d: MisBonosResponse, esActual: Boolean, onAtras: () -> Unit, onAdelante: () -> Unit, onSemanaActual: () -> Unit) {
    // The back arrow is always enabled; only the forward arrow depends on the week shown.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onAtras) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, "Semana anterior") }
        Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
            // Any week other than the current one is labelled "Semana pasada", however far back it
            // is.
            Text(if (esActual) "Esta semana" else "Semana pasada", fontWeight = FontWeight.SemiBold)
            Text("${d.semana.ini} al ${d.semana.fin}", style = MaterialTheme.typography.bodySmall)
            d.semana.pago?.let { Text("Se paga el $it", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            if (!esActual) TextButton(onClick = onSemanaActual) { Text("Ir a esta semana") }
        }
        // Disabled on the current week, so navigation can never go past it.
        IconButton(onClick = onAdelante, enabled = !esActual) { Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, "Semana siguiente") }
    }
}

/** Total de la semana y de qué sale. */
@Composable
internal fun ResumenGrande(d: MisBonosResponse, esActual: Boolean) {
    // All totals and counts come ready-made from the server summary; nothing is summed here.
    val r = d.resumen
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(if (esActual) "Llevas esta semana" else "Ganaste esa semana", style = MaterialTheme.typography.labelMedium)
            Text("Total ${dinero(r.total)}", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text("Rapidez ${dinero(r.rapidez)} · ${r.rapidas} de ${r.instalaciones} a tiempo", style = MaterialTheme.typography.bodySmall)
            Text("Garantías ${dinero(r.garantias)} · ${r.garantias_ok} de ${r.garantias_n} sin regreso", style = MaterialTheme.typography.bodySmall)
            // The red line appears only when at least one bonus was lost.
            if (r.perdidas > 0) Text("Perdidas ${r.perdidas} · apeladas ${r.apeladas}", style = MaterialTheme.typography.bodySmall, color = ROJO)
        }
    }
}

/** Aviso de los bonos perdidos que aún se pueden apelar. */
@Composable
internal fun AvisoApelar(d: MisBonosResponse, perdidasApelables: List<GarantiaBonoDto>, rapidezApelables: List<RapidezBonoDto>, onVerComoApelar: () -> Unit) {
    // The count comes from the filtered lists, so bonuses already appealed are not included.
    val n = perdidasApelables.size + rapidezApelables.size
    Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = ROJO.copy(alpha = 0.08f))) {
        Column(Modifier.padding(12.dp)) {
            // Both words take an s unless n is 1: one gives "bono perdido", three gives "bonos
            // perdidos".
            Text("Puedes apelar $n bono${if (n == 1) "" else "s"} perdido${if (n == 1) "" else "s"}", fontWeight = FontWeight.Bold, color = ROJO)
            d.reglas.apelar_limite?.let { Text("Tienes hasta $it.", style = MaterialTheme.typography.bodySmall) }
            TextButton(onClick = onVerComoApelar) { Text("Ver cuáles") }
        }
    }
}

/** Pestañas de la semana actual: sus bonos y las garantías que siguen corriendo. */
@Composable
internal fun SelectorPestanas(valor: Int, enCursoCount: Int, onCambiar: (Int) -> Unit) {
    // valor is used both as the selected index and to mark each tab, so only 0 and 1 highlight a
    // tab.
    TabRow(selectedTabIndex = valor) {
        Tab(selected = valor == 0, onClick = { onCambiar(0) }, text = { Text("Esta semana") })
        Tab(selected = valor == 1, onClick = { onCambiar(1) }, text = { Text("En curso ($enCursoCount)") })
    }
}

@Composable
internal fun FilaRapidez(r: RapidezBonoDto, d: MisBonosResponse, onApelar: () -> Unit) = RapidezCard(r, d.motivos_rapidez, onApelar)

/**
 * The report callback builds AbrirReporteAction with the bonus and runs it at once.
 */
@Composable
internal fun FilaGarantia(g: GarantiaBonoDto, d: MisBonosResponse, onApelar: () -> Unit, onOpenReporte: (Int) -> Unit) =
    GarantiaCard(g, d.motivos, onApelar) { AbrirReporteAction(onOpenReporte, it)() }

/** Bono de rapidez de un trabajo: minutos de la llegada a la activación. */
@Composable
internal fun RapidezCard(dto: RapidezBonoDto, motivos: Map<String, String>, onApelar: () -> Unit) {
    // Without client or service number, the title uses the id prefixed with #.
    BonoCard(
        titulo = "Rapidez · ${dto.cliente ?: dto.no_servicio ?: "#${dto.id}"}",
        detalle = listOfNotNull(dto.minutos?.let { "$it min a la activación" }, dto.fecha_out).joinToString(" · "),
        estado = dto.estado, monto = dto.monto, apelable = dto.apelable, apelacion = dto.apelacion?.let { "Apelación ${it.estado}: ${motivos[it.motivo] ?: it.motivo.orEmpty()}" },
        onApelar = onApelar,
    )
}

/** Bono de garantía: se paga si la falla no regresa en el plazo. */
@Composable
internal fun GarantiaCard(dto: GarantiaBonoDto, motivos: Map<String, String>, onApelar: () -> Unit, onVerReporte: (GarantiaBonoDto) -> Unit = {}) {
    // Blank class or technology are turned into null so they leave no empty segment between
    // separators.
    BonoCard(
        titulo = "Garantía · ${dto.cliente ?: dto.no_servicio ?: "#${dto.id}"}",
        detalle = listOfNotNull(dto.clase.ifBlank { null }, dto.tecnologia.ifBlank { null }, dto.vence?.let { "vence $it" },
            dto.falla_info?.let { "regresó: ${it.tipo ?: "falla"} ${it.fecha_in.orEmpty()}" }).joinToString(" · "),
        estado = dto.estado, monto = if (dto.monto > 0) dto.monto else dto.monto_posible, apelable = dto.apelable,
        apelacion = dto.apelacion?.let { "Apelación ${it.estado}: ${motivos[it.motivo] ?: it.motivo.orEmpty()}" },
        onApelar = onApelar, onVerReporte = { onVerReporte(dto) },
    )
}

@Composable
private fun BonoCard(titulo: String, detalle: String, estado: String, monto: Double, apelable: Boolean, apelacion: String?, onApelar: () -> Unit, onVerReporte: (() -> Unit)? = null) {
    // A prefix check, so every state starting with "perdid" counts as lost and shows its
    // capitalised name in red instead of an amount.
    val perdido = estado.startsWith("perdid")
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp), elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(titulo, Modifier.weight(1f), fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                Text(if (perdido) estado.replaceFirstChar { it.uppercase() } else dinero(monto), color = if (perdido) ROJO else TonosTema.verde, fontWeight = FontWeight.Bold)
            }
            // Blank detail is skipped so the card has no empty line.
            if (detalle.isNotBlank()) Text(detalle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            apelacion?.let { Text(it, style = MaterialTheme.typography.labelMedium, color = TonosTema.ambar) }
            Row {
                // An existing appeal hides the button even when the bonus is still apelable.
                if (apelable && apelacion == null) OutlinedButton(onClick = onApelar) { Text("Apelar") }
                // RapidezCard passes no report callback, so only warranty cards, which always pass
                // one, show Ver reporte.
                onVerReporte?.let { TextButton(onClick = it) { Text("Ver reporte") } }
            }
        }
    }
}

/** Mis números de los últimos 30 días; [deCache] con la hora en que se bajaron. */
@Composable
internal fun MisNumerosCard(response: MisNumerosResponse, deCache: Boolean, en: Long?) {
    // Without mis_numeros the composable returns early and draws nothing.
    val n = response.mis_numeros ?: return
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text("Mis números (30 días)", fontWeight = FontWeight.Bold)
            // A null percentage leaves off the parenthesised suffix instead of printing null.
            Text("Instalaciones ${n.inst} · a tiempo ${n.rapidas}${n.pct_rapidez?.let { " ($it%)" } ?: ""}", style = MaterialTheme.typography.bodySmall)
            Text("Garantías sin regreso ${n.gar_ok} de ${n.gar_n}${n.pct_gar?.let { " ($it%)" } ?: ""} · reparaciones ${n.rep30}", style = MaterialTheme.typography.bodySmall)
            n.acciones.forEach { Text("• $it", style = MaterialTheme.typography.bodySmall) }
            // The offline note needs both the cache flag and a download time; the time itself is
            // not displayed.
            if (deCache && en != null) Text("Sin conexión: datos guardados", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** Diálogo de apelación: motivo de la lista y explicación de al menos 15 letras. */
@Composable
private fun ApelarDialog(titulo: String, motivos: Map<String, String>, enviando: Boolean, onEnviar: (String, String, List<File>) -> Unit, onCerrar: () -> Unit) {
    // These holders live inside the dialog, so closing it drops them and reopening starts blank.
    val motivo = remember { mutableStateOf("") }
    val texto = remember { mutableStateOf("") }
    val menu = remember { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = onCerrar,
        title = { Text(titulo) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Box {
                    // The button shows the chosen reason, and the dropdown writes the chosen key
                    // into motivo and closes the menu.
                    OutlinedButton(onClick = AbrirMenuAction(menu), modifier = Modifier.fillMaxWidth()) { with(MotivoSelectorContent(motivo, motivos)) { invoke() } }
                    DropdownMenu(expanded = menu.value, onDismissRequest = CerrarMenuAction(menu)) { with(MotivosMenuContent(motivos, motivo, menu)) { invoke() } }
                }
                OutlinedTextField(value = textoDe(texto), onValueChange = LimitarTextoAction(texto), label = { Text("Explica qué pasó") },
                    supportingText = { TextoContadorContent(texto)() }, minLines = 3)
            }
        },
        confirmButton = {
            Button(onClick = EnviarApelacionAction(onEnviar, motivo, texto), enabled = !enviando && motivoDe(motivo) != null && textoDe(texto).trim().length >= 15) {
                with(EnviarApelacionContent(enviando)) { invoke() }
            }
        },
        dismissButton = { TextButton(onClick = onCerrar) { Text("Cancelar") } },
    )
}
