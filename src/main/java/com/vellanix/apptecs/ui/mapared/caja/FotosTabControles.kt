/*
 * Draws the photo tab's capture button, with the upload error and notice lines beneath it, inside
 * one grid item. The button follows shared upload state: while subiendo is true it is disabled and
 * shows a spinner with an uploading label, otherwise a camera icon with a take-photo label.
 * Tapping it hands the context, box id, capture-file state, camera launcher and error state to
 * tomarFoto. The upload state, error and notice are read back here through leerSubiendo,
 * leerErrorSubida and leerAvisoSubida.
 */
package com.vellanix.apptecs.ui.mapared.caja

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class FotosTabControles(
    private val subiendo: MutableState<Boolean>,
    private val ctx: Context,
    private val cajaId: Int,
    private val archivoCaptura: MutableState<String?>,
    private val camara: ManagedActivityResultLauncher<Uri, Boolean>,
    private val errorSubida: MutableState<String?>,
    private val avisoSubida: MutableState<String?>
) {
    @Composable
    operator fun invoke(itemScope: LazyGridItemScope) {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Read during composition, so a change to subiendo recomposes the button and flips
            // enabled.
            val habilitado = !leerSubiendo(subiendo)
            val modifierFoto = Modifier
                .fillMaxWidth()
                .height(56.dp)
            val colorsFoto = ButtonDefaults.buttonColors(containerColor = Teal, contentColor = Color.White)
            // The lambda closes over the constructor's state holders, so it writes to the same
            // error state that is read below.
            val onClickFoto: () -> Unit = { tomarFoto(ctx, cajaId, archivoCaptura, camara, errorSubida) }
            Button(onClick = onClickFoto, modifier = modifierFoto, enabled = habilitado, colors = colorsFoto) {
                // Matches habilitado: the spinner appears exactly when the button is disabled, so
                // a second capture can't start mid-upload.
                if (leerSubiendo(subiendo)) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        color = Color.White,
                        strokeWidth = 2.dp
                    )
                    Spacer(Modifier.size(10.dp))
                    Text("Subiendo foto…", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                } else {
                    Icon(Icons.Filled.CameraAlt, contentDescription = null)
                    Spacer(Modifier.size(10.dp))
                    Text("Tomar foto", fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
            // Error and notice each render only when non-null, so both can show at once, error
            // first.
            val errorTexto = leerErrorSubida(errorSubida)
            if (errorTexto != null) Text(errorTexto, color = Rojo, fontSize = 14.sp)
            val avisoTexto = leerAvisoSubida(avisoSubida)
            if (avisoTexto != null) Text(avisoTexto, color = TextoGris, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
