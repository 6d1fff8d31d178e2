/*
 * Fills the profile screen's lazy list in a fixed order: a header with the name and optional
 * photo, one menu row per Renglon, a logout button and a version label. The logout click reads the
 * current reint and perm values and passes them to decisionSalida. Any result other than CERRAR
 * only sets preguntarSalida so a confirmation can be shown. CERRAR launches a coroutine in the
 * given scope that clears stored data through LogoutHelper and then calls onLogout.
 */
package com.vellanix.apptecs.ui.perfil

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.vellanix.apptecs.data.api.dto.TecnicoPerfilDto
import com.vellanix.apptecs.data.auth.LogoutHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class PerfilLazyContent(
    private val renglones: List<Renglon>,
    private val nombre: String,
    private val tecnico: TecnicoPerfilDto?,
    private val scope: CoroutineScope,
    private val reint: State<Int>,
    private val perm: State<Int>,
    private val preguntarSalida: MutableState<Boolean>,
    private val context: Context,
    private val onLogout: () -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(it: LazyListScope) {
        // When tecnico is null, the header receives a null photo URL.
        it.item(key = "cab") { Cabecera(nombre = nombre, fotoUrl = tecnico?.foto_url) }
        // Each row's titulo is its list key, so titles must be unique within renglones.
        it.items(renglones.size, key = { idx -> renglones[idx].titulo }) { idx ->
            RenglonMenu(renglones[idx])
        }
        it.item(key = "salir") {
            OutlinedButton(
                onClick = {
                    // Ask for confirmation unless the decision is to close the session right away
                    if (decisionSalida(reint.value, perm.value) != DecisionSalida.CERRAR) {
                        preguntarSalida.value = true
                    } else {
                        // onLogout runs only after clearAll returns, because both steps run in
                        // order inside this coroutine.
                        scope.launch {
                            LogoutHelper.clearAll(context)
                            onLogout()
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp).height(48.dp),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = MaterialTheme.colorScheme.error
                )
            ) { Text("Cerrar Sesión") }
        }
        it.item(key = "ver") { Text("Ver FICA v1.0", style = MaterialTheme.typography.labelMedium) }
    }
}
