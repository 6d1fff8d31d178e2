/*
 * Draws the body of the equipment card: a bold title, a block that depends on the mode, a numeric
 * text field for the current equipment name, and a Confirm button. All state arrives through the
 * constructor. The text field writes to etiquetaTxt, the reparación button toggles
 * mostrarCambiarEquipo, and Confirm passes the typed text to vm.onConfirmarActualizar. When both
 * flags are true, instalación wins over reparación. When neither is true, the mode block and its
 * spacer are skipped.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.vellanix.apptecs.data.api.dto.PasosResponse

/**
 * The MutableState holders are the caller's own objects, so any write made here is seen by
 * everyone else reading them.
 */
internal class EquiposTabCardContent(
    private val esInstalacion: Boolean,
    private val esReparacion: Boolean,
    private val vm: EquiposTabViewModel,
    private val pasosCe: MutableState<PasosResponse?>,
    private val mostrarCambiarEquipo: MutableState<Boolean>,
    private val etiquetaTxt: MutableState<String>,
    private val state: State<EquiposUiState>
) {

    /**
     * state.value and the MutableState values are read during composition, so the card recomposes
     * whenever any of them changes.
     */
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
        modifier = Modifier.fillMaxWidth().padding(14.dp)
        ) {
        // TÍTULO según modo
        Text(
            if (esInstalacion) "Instalación" else "Equipo del cliente",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.height(10.dp))

        // ————— Bloque según modo —————
        if (esInstalacion) {
            // INSTALACIÓN
            OutlinedButton(
                onClick = vm::onEquipoCambiar,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp)
            ) { Text("Tengo que cambiar el equipo") }
            Spacer(Modifier.height(12.dp))
        } else if (esReparacion) {
            // REPARACIÓN: el botón solo aparece si los pasos permiten cambiar equipo y hay motivos
            val enCamino = pasosCe.value?.cambiar_equipo == true
                    && !pasosCe.value?.cambiar_equipo_motivos.isNullOrEmpty()
            if (enCamino) {
                // The click toggles the flag instead of setting it, so a second tap flips
                // mostrarCambiarEquipo back to false.
                OutlinedButton(
                    onClick = { mostrarCambiarEquipo.value = !mostrarCambiarEquipo.value },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp)
                ) { Text("Cambiar equipo") }
            } else {
                // This hint shows whenever the steps are missing or do not allow the change, for
                // example while pasosCe is still null.
                Text(
                    "Para cambiar el módem o la antena, primero marca «Llegué» en el trabajo. Luego aquí aparece «Cambiar equipo».",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            Spacer(Modifier.height(12.dp))
        }

        // ================== ETIQUETA ACTUAL ==================
        OutlinedTextField(
            value = etiquetaTxt.value,
            onValueChange = { etiquetaTxt.value = it },
            label = { Text("Nombre del equipo actual") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(Modifier.height(8.dp))

        // Habilitar el botón si no está enviando y la etiqueta es un número válido (> 0)
        val canConfirm = run {
            // Examples: "12" parses to 12 and enables Confirm, while "0", "-3", "" and "abc"
            // disable it. A number too large for Int also parses to null, and a send in progress
            // disables the button whatever the text is.
            !state.value.sending && etiquetaTxt.value.toIntOrNull().let { parsed -> parsed != null && parsed > 0 }
        }

        // UN SOLO BOTÓN
        Button(
            onClick = {
                // Llamada directa (sin try/catch)
                vm.onConfirmarActualizar(etiquetaTxt.value)
            },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(10.dp),
            enabled = canConfirm
        ) { Text("Confirmar") }
    }
    }
}
