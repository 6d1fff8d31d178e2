/*
 * Reads the repository's saved copy and converts its response into DatosMapaRed, returning null
 * when no copy is stored.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import android.content.Context
import com.vellanix.apptecs.data.repo.MapaRedRepository
import com.vellanix.apptecs.ui.mapared.DatosMapaRed

internal suspend fun cargarDatosMapaRed(ctx: Context): DatosMapaRed? {
    val repo = MapaRedRepository(ctx)
    val copia = repo.guardado()
    return copia?.let { DatosMapaRed.desde(it.resp) }
}
