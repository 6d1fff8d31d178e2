/*
 * Passes a box photo and its GPS data to ColaMapa.subirFotoCaja with the application context, and
 * returns that call's result unchanged.
 */
package com.vellanix.apptecs.ui.mapared.caja

import android.content.Context
import com.vellanix.apptecs.data.repo.FotoGps
import com.vellanix.apptecs.data.sync.ColaMapa
import java.io.File

internal suspend fun subirFotoCajaResult(
    ctx: Context,
    api: com.vellanix.apptecs.data.api.ApiService,
    cajaId: Int,
    f: File,
    gps: FotoGps
): kotlin.Result<Boolean> {
    return ColaMapa.subirFotoCaja(ctx.applicationContext, api, cajaId, f, gps)
}
