/*
 * Shows the user's adeudos with their payment breakdown, followed by a list of actas, and lets the
 * user download and open each acta's PDF. MisActasScreen reads state from RecursosViewModel. While
 * kit is null it shows a loading text or a retry block; otherwise it shows one LazyColumn with the
 * adeudo cards followed by the acta cards. Both card types send their PDF button through the
 * single verPdf callback. That callback asks bajarActa for the file, then opens it with abrirPdf
 * or explains the failure with avisarSinPdf. While state.bajando holds an id, every PDF button is
 * disabled.
 */
package com.vellanix.apptecs.ui.recursos

import com.vellanix.apptecs.ui.main.tabs.pesos
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.vellanix.apptecs.data.api.dto.KitActaDto
import com.vellanix.apptecs.data.api.dto.KitAdeudoDto
import com.vellanix.apptecs.data.api.dto.MiKitResponse
import com.vellanix.apptecs.ui.components.TonosTema
import java.io.File
import java.io.IOException
import retrofit2.HttpException

/** "Mis actas": adeudos con sus abonos y lista de actas con su PDF. */
@Composable
fun MisActasScreen(onBack: () -> Unit) {
    val model: RecursosViewModel = viewModel()
    // Every new state the view model emits recomposes the screen, so kit, loading, error and
    // bajando are always read from the same snapshot.
    val state by model.state.collectAsStateWithLifecycle()
    val kit: MiKitResponse? = state.kit
    val ctx = LocalContext.current
    // Descarga el PDF del acta y lo abre, o avisa por qué no se pudo.
    val verPdf: (Int) -> Unit = { id ->
        model.bajarActa(id) { res ->
            res.onSuccess { abrirPdf(ctx, it) }.onFailure { avisarSinPdf(ctx, it) }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Mis actas") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Volver") }
                },
                actions = {
                    IconButton(onClick = { model.cargarKit() }, enabled = !state.loading) {
                        // The refresh action is disabled while state.loading is true, so cargarKit
                        // cannot be started again until the current load finishes.
                        Icon(Icons.Filled.Refresh, contentDescription = "Actualizar")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary,
                ),
            )
        },
    ) { pad ->
        if (kit == null) {
            Box(Modifier.fillMaxSize().padding(pad), contentAlignment = Alignment.Center) {
                if (state.loading) {
                    Text("Cargando…", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                } else {
                    // A non-null error takes priority over the empty-state text. Either way the
                    // same retry action calls cargarKit again.
                    ReintentarBloque(state.error ?: "No hay actas para mostrar todavía.", { model.cargarKit() })
                }
            }
            // Returning here keeps the list below from being composed without data. It also lets
            // kit be treated as non-null after the if.
            return@Scaffold
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(pad),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Adeudos come first and actas after them in one scroll. No item keys are given, so
            // rows are identified by their position in the list.
            items(kit.adeudos) { a -> AdeudoCard(a, state.bajando, verPdf) }
            items(kit.actas) { a -> ActaCard(a, state.bajando, verPdf) }
        }
    }
}

@Composable
private fun AdeudoCard(dto: KitAdeudoDto, bajando: Int?, verPdf: (Int) -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(dto.motivo, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            // Only an estatus of exactly "activo" is shown in red; every other value uses the
            // neutral variant colour.
            Text(
                dto.estatus_txt,
                color = if (dto.estatus == "activo") TonosTema.rojo else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.height(4.dp))
            Linea("Total", pesos(dto.monto_total))
            Linea("Ya pagaste", pesos(dto.abonado))
            // The remaining balance is the one row shown in bold, because the default negritas is
            // false everywhere else.
            Linea("Te falta", pesos(dto.saldo), negritas = true)
            Linea("Por semana", pesos(dto.cuota_semanal) + " desde el " + fechaCorta(dto.fecha_inicio))
            // The button appears only when the adeudo is linked to an acta. When id_acta is null,
            // the card has no PDF action.
            dto.id_acta?.let { idActa ->
                Spacer(Modifier.height(4.dp))
                BotonPdf(idActa, bajando, verPdf, texto = "Ver el acta")
            }
        }
    }
}

@Composable
private fun ActaCard(dto: KitActaDto, bajando: Int?, verPdf: (Int) -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    dto.tipo_txt,
                    modifier = Modifier.weight(1f),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(fechaCorta(dto.fecha), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
            // Only an estado of exactly "firmada" is shown in green; any other state falls back to
            // amber.
            Text(
                dto.estado_txt,
                color = if (dto.estado == "firmada") TonosTema.verde else TonosTema.ambar,
                style = MaterialTheme.typography.labelSmall,
            )
            Text(dto.resumen, style = MaterialTheme.typography.bodySmall)
            // The PDF button is shown only when the server reports that a PDF exists, though the
            // download can still fail later.
            if (dto.tiene_pdf) {
                Spacer(Modifier.height(4.dp))
                BotonPdf(dto.id, bajando, verPdf, texto = "Ver PDF")
            }
        }
    }
}

@Composable
private fun Linea(etiqueta: String, valor: String, negritas: Boolean = false) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Text(
            etiqueta,
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(valor, fontWeight = if (negritas) FontWeight.Bold else FontWeight.Normal, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
private fun BotonPdf(idActa: Int, bajando: Int?, verPdf: (Int) -> Unit, texto: String) {
    // The button is enabled only when no download is in progress. Because every card receives the
    // same bajando, starting one download disables all PDF buttons until it ends.
    OutlinedButton(onClick = { verPdf(idActa) }, enabled = bajando == null) {
        Icon(Icons.Filled.Description, null)
        // A padding modifier on an empty Spacer produces a fixed 6dp gap between the icon and the
        // label.
        Spacer(Modifier.padding(start = 6.dp))
        // Only the button whose id equals bajando shows "Abriendo…". An adeudo card and an acta
        // card that point to the same acta id would both show it.
        Text(if (bajando == idActa) "Abriendo…" else texto)
    }
}

internal fun abrirPdf(ctx: Context, f: File) {
    // The authority must match the FileProvider declared for this package. The file must also sit
    // in a path that provider exposes, or getUriForFile throws IllegalArgumentException.
    val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".fileprovider", f)
    val i = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(uri, "application/pdf")
        // This grant lets the viewer app read the content URI even though the file belongs to this
        // app.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // NEW_TASK allows the start even when ctx is not an Activity context.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // Only a missing PDF viewer is caught here; any other exception from startActivity propagates
    // to the caller.
    try {
        ctx.startActivity(i)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(ctx, "No hay app para ver PDF. Instala Google Drive o un visor de PDF.", Toast.LENGTH_LONG).show()
    }
}

internal fun avisarSinPdf(ctx: Context, e: Throwable) {
    val msg = when {
        // The HTTP 404 check comes first, so a missing PDF on the server gets its own message. An
        // IOException is treated as a connectivity failure, and any other error shows its
        // localized message, or the generic text if that message is null.
        e is HttpException && e.code() == 404 -> "El acta todavía no tiene PDF. Pídelo en Almacén."
        e is IOException -> "Sin conexión. Inténtalo con internet."
        else -> e.localizedMessage ?: "No se pudo abrir el acta"
    }
    Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show()
}
