/*
 * Click handler that confirms quedo: it clears the confirmarQuedo flag and then sends the progress
 * through enviarAvance with tag "Restauracion".
 */
package com.vellanix.apptecs.ui.incidencias

internal class RestaurarAvanceClick(private val confirmarQuedo: androidx.compose.runtime.MutableState<Boolean>, private val vm: com.vellanix.apptecs.ui.incidencias.IncidenciaDetalleViewModel, private val fotosAvance: List<java.io.File>, private val enviando: androidx.compose.runtime.MutableState<Boolean>, private val textoAvance: androidx.compose.runtime.MutableState<String>, private val scope: kotlinx.coroutines.CoroutineScope, private val hoja: androidx.compose.runtime.MutableState<Int>, private val rutasAvance: androidx.compose.runtime.MutableState<java.util.ArrayList<String>>, private val snackbar: androidx.compose.material3.SnackbarHostState) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before sending, so it is already false when enviarAvance starts;
        // "Restauracion" is the tipo value enviarAvanceMensaje checks to pick its office-notified
        // success text.
        confirmarQuedo.value = false
        enviarAvance(vm, fotosAvance, enviando, textoAvance, scope, hoja, rutasAvance, snackbar, "Restauracion")
    }
}
