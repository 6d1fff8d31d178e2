package com.vellanix.apptecs.ui.update

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.vellanix.apptecs.data.update.UpdateEstado

/** Diálogo de cada fase de la actualización; si es obligatoria no se puede cerrar. */
@Composable
fun UpdateDialog(s: UpdateUiState, onActualizar: () -> Unit, onDespues: () -> Unit) {
    if (!s.shown) return
    val context = LocalContext.current
    val v = s.remote
    AlertDialog(
        onDismissRequest = onDespues,
        properties = DialogProperties(dismissOnBackPress = !s.forced, dismissOnClickOutside = !s.forced),
        title = {
            Text(if (s.forced) "Actualización obligatoria" else "Nueva versión ${v?.version_name.orEmpty()}")
        },
        text = {
            Column {
                when (s.phase) {
                    UpdatePhase.NeedsPermission -> Text("Permite instalar apps de esta fuente para actualizar.")
                    UpdatePhase.Downloading -> {
                        Text("Descargando…")
                        val p = s.progreso
                        if (p != null) LinearProgressIndicator(progress = { p / 100f }, modifier = Modifier.fillMaxWidth())
                        else LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                    }
                    UpdatePhase.Failed -> Text(s.error ?: "No se pudo actualizar")
                    else -> Text(v?.release_notes ?: "Hay una versión nueva de la app.")
                }
            }
        },
        confirmButton = {
            when (s.phase) {
                UpdatePhase.NeedsPermission -> TextButton(onClick = {
                    context.startActivity(
                        Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
                    )
                }) { Text("Abrir ajustes") }
                UpdatePhase.Downloading -> Unit
                UpdatePhase.Failed -> TextButton(onClick = onActualizar) { Text("Reintentar") }
                else -> TextButton(onClick = onActualizar) { Text("Actualizar") }
            }
        },
        dismissButton = {
            if (s.phase == UpdatePhase.NeedsPermission) TextButton(onClick = onActualizar) { Text("Ya lo permití") }
            else if (!s.forced && s.phase != UpdatePhase.Downloading) TextButton(onClick = onDespues) { Text("Después") }
        }
    )
}

/** Revisa si hay versión nueva al llegar a Inicio y muestra el diálogo solo mientras se está ahí. */
@Composable
fun AvisoActualizacion(vm: UpdateViewModel = viewModel()) {
    val s by vm.state.collectAsStateWithLifecycle()
    val enInicio = UpdateEstado.enInicio
    LaunchedEffect(enInicio) { if (enInicio && s.remote == null) vm.revisar() }
    if (enInicio) UpdateDialog(s, onActualizar = vm::actualizar, onDespues = vm::descartar)
}
