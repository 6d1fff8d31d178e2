/*
 * Adds grouped rows to a lazy list: for each pair it emits a header item, then one EquipoRenglon
 * per loan, and ends with a 24 dp bottom spacer.
 */
package com.vellanix.apptecs.ui.perfil

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellanix.apptecs.data.api.dto.PrestamoDto

/**
 * Bloques de [EquipoRenglon] agrupados por modelo, cada uno con un encabezado
 * que muestra el modelo y el número de equipos.
 */
internal fun LazyListScope.itemsAgrupados(
    grupos: List<Pair<String, List<PrestamoDto>>>,
) {
    // Groups keep the given order, and header keys come from the group name, so two groups with
    // the same name would repeat a key.
    grupos.forEach { (nombre, lista) ->
        item(key = "h_$nombre") {
            // A group named Laptop with three loans shows "Laptop · 3".
            Text(
                text = "$nombre · ${lista.size}",
                modifier = Modifier.padding(start = 4.dp, top = 8.dp),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary,
            )
        }
        // Row keys are the loan ids, so ids must not repeat across groups.
        items(lista, key = { it.id }) { EquipoRenglon(it) }
    }
    item { Spacer(Modifier.height(24.dp)) }
}
