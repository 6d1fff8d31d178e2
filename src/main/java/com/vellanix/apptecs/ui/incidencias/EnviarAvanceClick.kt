/*
 * Click handler for the progress button that branches on quedo, either raising the confirmarQuedo
 * flag or sending at once through enviarAvance.
 */
package com.vellanix.apptecs.ui.incidencias

internal class EnviarAvanceClick(private val quedo: Boolean, private val confirmarQuedo: androidx.compose.runtime.MutableState<Boolean>, private val vm: com.vellanix.apptecs.ui.incidencias.IncidenciaDetalleViewModel, private val fotosAvance: List<java.io.File>, private val enviando: androidx.compose.runtime.MutableState<Boolean>, private val textoAvance: androidx.compose.runtime.MutableState<String>, private val scope: kotlinx.coroutines.CoroutineScope, private val hoja: androidx.compose.runtime.MutableState<Int>, private val rutasAvance: androidx.compose.runtime.MutableState<java.util.ArrayList<String>>, private val snackbar: androidx.compose.material3.SnackbarHostState) : () -> Unit {
    override fun invoke() {
        // When quedo is true nothing is sent here; RestaurarAvanceClick is the handler that clears
        // a confirmarQuedo flag and sends with tag "Restauracion".
        if (quedo) {
            confirmarQuedo.value = true
        } else {
            // Plain sends pass the tag "Nota".
            enviarAvance(vm, fotosAvance, enviando, textoAvance, scope, hoja, rutasAvance, snackbar, "Nota")
        }
    }
}
