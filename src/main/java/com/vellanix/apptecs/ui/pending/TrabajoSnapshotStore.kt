package com.vellanix.apptecs.ui.pending

import android.content.Context
import com.vellanix.apptecs.data.local.AppDatabase
import kotlinx.coroutines.flow.first

/**
 * Copias guardadas de los trabajos (la tabla `reportes` que deja el último refresh), para poder
 * nombrar al cliente de una acción en cola aun sin red.
 */
class TrabajoSnapshotStore(context: Context) {
    private val dao = AppDatabase.get(context.applicationContext).reportes()

    /** id_reporte -> nombre del cliente; los ids sin copia guardada no aparecen. */
    suspend fun clientesDe(ids: List<Int>): Map<Int, String> =
        dao.observe().first().filter { it.id in ids }.associate { it.id to it.cliente }
}
