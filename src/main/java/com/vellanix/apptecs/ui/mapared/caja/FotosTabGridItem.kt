/*
 * Renders a photo-list error as a grid item: the message held in errorLista above a retry button.
 * The class is itself the composable item-content lambda and holds MutableState objects shared
 * with whoever built it, so reading them here recomposes the item when they change. Retrying sets
 * cargando and then launches cargar in the given scope, passing the same api, cajaId and states.
 */
package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellanix.apptecs.data.api.ApiService
import com.vellanix.apptecs.data.api.dto.CajaFoto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Slot de error al cargar la lista. */
internal class FotosTabGridItem(
    private val errorLista: MutableState<String?>,
    private val scope: CoroutineScope,
    private val cargando: MutableState<Boolean>,
    private val api: ApiService,
    private val cajaId: Int,
    private val fotos: MutableState<List<CajaFoto>>,
) : @Composable() (LazyGridItemScope.() -> Unit) {
    @Composable
    override fun invoke(itemScope: LazyGridItemScope) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A null errorLista shows an empty string instead of failing.
            Text(errorLista.value.orEmpty(), color = TextoGris, fontSize = 14.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            // cargando is set inside the click handler itself, so the flag changes before the
            // launched coroutine first runs; that coroutine belongs to the caller's scope and ends
            // with it.
            OutlinedButton(onClick = { cargando.value = true; scope.launch { cargar(api, cajaId, errorLista, fotos, cargando) } }) { Text("Reintentar") }
        }
    }
}
