/*
 * Shows the detail of one incidencia. IncidenciaDetalleScreen reads a flag as state and picks
 * between the new view and the classic one. The classic screen gets its data from
 * IncidenciaDetalleViewModel, which setIncidencia points at the id. From that state it shows a
 * spinner, a no-access notice, an error or the list. It also keeps local state for the add and
 * edit dialogs, the enlarged photo and one sending flag that both dialogs share. ComentarioItem
 * draws one log entry: system entries are paler and their long text can be collapsed, and each
 * photo passes its url up so the screen can open the viewer.
 */
package com.vellanix.apptecs.ui.incidencias

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Notes
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.vellanix.apptecs.data.api.dto.IncidenciaComentarioDto
import com.vellanix.apptecs.data.repo.Etapa1Flag
import com.vellanix.apptecs.ui.components.FullscreenImageViewer

/** Icono por tipo de comentario. */
private fun iconoTipo(tipo: String): ImageVector = when (etiquetaTipo(tipo)) {
    "Acción" -> Icons.Default.Build
    "Restauración" -> Icons.Default.CheckCircle
    "Diagnóstico" -> Icons.Default.Description
    else -> Icons.Default.Notes
}

/**
 * Tint for each label, matching iconoTipo case for case. Both helpers match on the result of
 * etiquetaTipo, so any tipo that gives the same label gets the same icon and tint. Any other label
 * falls through to the last colour.
 */
private fun colorTipo(tipo: String): Color = when (etiquetaTipo(tipo)) {
    "Acción" -> Color(0xFFF57C00)
    "Restauración" -> Color(0xFF388E3C)
    "Diagnóstico" -> Color(0xFF0288D1)
    else -> Color(0xFF78909C)
}

@Composable
fun IncidenciaDetalleScreen(
    idIncidencia: Int,
    onBack: () -> Unit,
) {
    // Según el flag de etapa 1: vista nueva o detalle clásico.
    val ctx = LocalContext.current
    // The flag is collected as lifecycle-aware state, so a change of the flag recomposes this
    // function and swaps the view without navigating.
    val nuevo by Etapa1Flag.estado(ctx).collectAsStateWithLifecycle()
    // The early return means the classic composable is not called while the flag is true, so its
    // ViewModel is not requested either.
    if (nuevo) { FallaDetalleNuevo(idIncidencia, onBack); return }
    IncidenciaDetalleClasico(idIncidencia, onBack)
}

@Composable
private fun IncidenciaDetalleClasico(
    idIncidencia: Int,
    onBack: () -> Unit,
) {
    // viewModel() takes the instance from the current ViewModelStoreOwner, so the loaded data
    // outlives configuration changes, unlike the remember-based flags below.
    val model: IncidenciaDetalleViewModel = viewModel()
    val ui by model.state.collectAsStateWithLifecycle()
    // porEnviar is collected separately from the main state and only handed on to the list
    // builder.
    val porEnviar by model.porEnviar.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    val snackbar = remember { SnackbarHostState() }

    // The add-activity dialog, the sending flag, the enlarged photo and the comment being edited
    // are all reset by a configuration change.
    var mostrarActividad by remember { mutableStateOf(false) }
    // One sending flag serves both the add dialog and the edit dialog. While it is true, neither
    // dialog can be dismissed.
    var enviando by remember { mutableStateOf(false) }
    var fotoAmpliada by remember { mutableStateOf<String?>(null) }
    var editando by remember { mutableStateOf<IncidenciaComentarioDto?>(null) }

    // Keyed by idIncidencia, this runs on first composition and again only when the id changes.
    // Recompositions with the same id do not reload.
    LaunchedEffect(idIncidencia) { model.setIncidencia(idIncidencia) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { IncidenciaDetalleTitulo(idIncidencia) },
                navigationIcon = { IncidenciaDetalleVolver(onBack) },
                actions = { IncidenciaDetalleAcciones(model) },
            )
        },
        floatingActionButton = {
            if (ui.puedeComentar) {
                // The button only sets mostrarActividad; the dialog itself is composed after the
                // Scaffold, further down.
                ExtendedFloatingActionButton(
                    // Agregar una actividad con fotos de evidencia.
                    text = { TextoComentar() },
                    icon = { IconoComentar() },
                    onClick = { mostrarActividad = true },
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // Branches are checked in order. The spinner needs both loading and no incidencia, so
            // a reload while data is on screen keeps the list visible. sinAcceso comes before the
            // null check, so the access notice wins even when no incidencia is loaded.
            when {
                ui.loading && ui.incidencia == null -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }

                ui.sinAcceso -> {
                    Column(
                        modifier = Modifier.fillMaxSize().padding(24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center,
                    ) {
                        Icon(
                            Icons.Default.Warning,
                            contentDescription = null,
                            modifier = Modifier.size(64.dp),
                            tint = MaterialTheme.colorScheme.outline,
                        )
                        // The heading and the sentence below both switch on cerradaPorOficina. Any
                        // other loss of access shows the text about reassignment to another team.
                        Spacer(Modifier.height(12.dp))
                        // Distinguir: la oficina cerró la falla vs te cambió de equipo.
                        Text(
                            if (ui.cerradaPorOficina) "La oficina ya cerró esta falla"
                            else "Ya no estás en el equipo de esta falla",
                            fontWeight = FontWeight.SemiBold,
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(
                            if (ui.cerradaPorOficina) "Gracias por tu apoyo. Ya no se pueden agregar actividades."
                            else "La oficina la asignó a otro equipo.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }

                ui.incidencia == null -> {
                    Box(modifier = Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                        // This branch is reached only when incidencia is null and access is not
                        // lost; the error is then shown in full here instead of in the snackbar.
                        Text(ui.error ?: "No se pudo cargar")
                    }
                }

                else -> {
                    // The branches above already took the null case, and ui is a single snapshot
                    // read once per composition, so the assertion holds here.
                    val inc = ui.incidencia!!
                    // The bottom padding is larger than the other sides, which leaves room for the
                    // last entry to scroll clear of where the floating button sits.
                    LazyColumn(
                        contentPadding = PaddingValues(
                            start = 12.dp, top = 12.dp, end = 12.dp, bottom = 88.dp,
                        ),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                    ) {
                        // The two lambdas set fotoAmpliada and editando, which in turn open the
                        // fullscreen viewer and the edit dialog below.
                        IncidenciaDetalleLista(inc, ui, ctx, porEnviar, { fotoAmpliada = it }, { editando = it })
                    }
                }
            }

            // The viewer is composed after the content inside the same Box, so it draws above the
            // list. Closing it clears fotoAmpliada.
            fotoAmpliada?.let { url ->
                FullscreenImageViewer(
                    url,
                    onDismiss = { fotoAmpliada = null },
                )
            }
        }
    }

    // In add mode the third argument of onSubmit is ignored; the edit dialog below uses it as the
    // original photos. enviando is set before the call so the dialog cannot be dismissed mid-send.
    // ComentarResultado is handed the setters for enviando and mostrarActividad along with the
    // scope and snackbar.
    if (mostrarActividad) {
        AgregarActividadDialog(
            enviando = enviando,
            onDismiss = { if (!enviando) mostrarActividad = false },
            onSubmit = { tipo, texto, _, fotos ->
                enviando = true
                val resultado = ComentarResultado(scope, { enviando = it }, { mostrarActividad = it }, snackbar)
                model.comentar(
                    tipo = tipo, texto = texto, fotos = fotos,
                    onResultado = resultado,
                )
            },
        )
    }

    // Corrección de una actividad.
    editando?.let { comentario ->
        AgregarActividadDialog(
            enviando = enviando,
            onDismiss = { if (!enviando) editando = null },
            onSubmit = { tipo, texto, originales, nuevas ->
                enviando = true
                val resultado = EditarResultado(scope, { enviando = it }, { editando = it }, snackbar)
                model.editarComentario(
                    idComentario = comentario.id, tipo = tipo, texto = texto,
                    fotosPrevias = originales, fotosNuevas = nuevas,
                    onResultado = resultado,
                )
            },
            editar = comentario,
        )
    }

    // The effect restarts whenever the error or the incidencia changes. It only shows a snackbar
    // when data is on screen and access is not lost, because otherwise the error or notice already
    // fills the screen. The same error value is not shown twice unless the incidencia also
    // changes.
    LaunchedEffect(ui.error, ui.incidencia) {
        val error = ui.error
        if (error != null && ui.incidencia != null && !ui.sinAcceso) {
            snackbar.showSnackbar(error)
        }
    }
}

/** Un comentario/evento de la bitácora. Las fotos se abren en el visor
 *  full-screen al tocarlas. */
@Composable
internal fun ComentarioItem(
    c: IncidenciaComentarioDto,
    onFoto: (String) -> Unit,
    onEditar: () -> Unit,
) {
    // This one flag drives the paler background, the fixed tint, the author shown as "Sistema" and
    // the collapsible text.
    val sistema = esDelSistema(c.autor)
    // Los mensajes del sistema largos se muestran acotados y se expanden
    // con "ver más".
    // rememberSaveable → la expansión sobrevive a rotaciones de la pantalla.
    var expandido by rememberSaveable(c.id) { mutableStateOf(false) }
    // A text counts as long above 160 characters or above 3 line breaks. For example, 100
    // characters with 4 newlines gives true, while exactly 160 characters with 3 newlines gives
    // false. A null text counts as 0 and gives false.
    val largo = (c.texto?.length ?: 0) > 160 || (c.texto?.count { it == '\n' } ?: 0) > 3
    Card(
        // Los mensajes del sistema llevan un fondo más tenue.
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant
                .copy(alpha = if (sistema) 0.15f else 0.35f),
        ),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // System entries use one fixed tint whatever their tipo, but the icon is still
                // chosen by tipo.
                val color = if (sistema) Color(0xFF9E9E9E) else colorTipo(c.tipo)
                // A 14dp corner radius is half of the 28dp size, which clips the box to a circle.
                // Its background is the same tint at 0.18 alpha.
                Box(
                    modifier = Modifier
                        .size(28.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(color.copy(alpha = 0.18f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        iconoTipo(c.tipo),
                        contentDescription = null,
                        modifier = Modifier.size(16.dp),
                        tint = color,
                    )
                }
                Spacer(Modifier.width(8.dp))
                // Weight 1f takes the remaining width, which pushes the edit button to the end of
                // the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        etiquetaTipo(c.tipo),
                        style = MaterialTheme.typography.labelMedium,
                        color = color,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Text(
                        buildString {
                            // The line reads, for example, "Sistema · <date> · corregida". The
                            // date part is left out when creado_en is null, and the last part
                            // appears only when the comment was edited.
                            append(if (sistema) "Sistema" else c.autor)
                            c.creado_en?.let { append(" · ${fechaLegible(it)}") }
                            if (c.editado) append(" · corregida")
                        },
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Editar: solo si el comentario viene marcado como editable.
                if (c.editable) {
                    IconButton(onClick = onEditar, modifier = Modifier.size(40.dp)) {
                        EditarIcono()
                    }
                }
            }

            // Aviso con la hora límite para corregir.
            if (c.editable) {
                // When horaDe gives null for editable_hasta, no deadline notice is shown, but the
                // edit button still appears.
                horaDe(c.editable_hasta)?.let { hasta ->
                    Text(
                        "Puedes corregir hasta las $hasta",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // A null or blank text skips both the spacer and the text, so entries with only photos
            // have no empty gap.
            if (!c.texto.isNullOrBlank()) {
                Spacer(Modifier.height(8.dp))
                // maxLines is 3 only when the text is long and not expanded. Otherwise it is
                // unlimited, so short system texts never show the toggle.
                if (sistema) {
                    // Acotado por defecto; «ver más» lo despliega completo.
                    Text(
                        c.texto,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = if (expandido || !largo) Int.MAX_VALUE else 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                    if (largo) {
                        Text(
                            if (expandido) "ver menos" else "ver más",
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.primary,
                            modifier = Modifier
                                .clickable(onClick = { expandido = !expandido })
                                .padding(vertical = 6.dp),
                        )
                    }
                } else {
                    // Texts that are not from the system are always shown in full, with no line
                    // limit or toggle.
                    Text(c.texto, style = MaterialTheme.typography.bodyMedium)
                }
            }
            // An empty photo list adds nothing, not even the spacer.
            if (c.fotos.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                // Una foto por renglón, a lo ancho del bloque, sin recortar
                // nada (Fit), apiladas verticalmente.
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each url gets its own full-width image capped at 320dp high. A tap passes
                    // that url to onFoto, which in the classic screen sets fotoAmpliada.
                    c.fotos.forEach { url ->
                        AsyncImage(
                            model = url,
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(max = 320.dp)
                                .clip(RoundedCornerShape(8.dp))
                                .clickable(onClick = { onFoto(url) }),
                            contentScale = ContentScale.Fit,
                        )
                    }
                }
            }
        }
    }
}
