/*
 * Stamps a camera photo, builds its GPS data from the location the stamp returns, and hands both
 * to subir together with the screen's upload and list states.
 */
package com.vellanix.apptecs.ui.mapared.caja

import android.content.Context
import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.ApiService
import com.vellanix.apptecs.data.api.dto.CajaFoto
import com.vellanix.apptecs.data.media.WatermarkHelper
import com.vellanix.apptecs.data.repo.FotoGps
import java.io.File

internal suspend fun subirFotoCamara(
    ctx: Context, f: File,
    scope: kotlinx.coroutines.CoroutineScope,
    subiendo: MutableState<Boolean>,
    errorSubida: MutableState<String?>,
    avisoSubida: MutableState<String?>,
    api: ApiService,
    cajaId: Int,
    errorLista: MutableState<String?>,
    fotos: MutableState<List<CajaFoto>>,
    cargando: MutableState<Boolean>
) {
    // The returned loc feeds FotoGps.desde along with true, so stamping must finish before subir
    // starts.
    val loc = WatermarkHelper.stampConGps(ctx, f, WatermarkHelper.Origen.CAMARA)
    subir(scope, subiendo, errorSubida, avisoSubida, ctx, api, cajaId, errorLista, fotos, cargando,
        f, FotoGps.desde(true, loc))
}
