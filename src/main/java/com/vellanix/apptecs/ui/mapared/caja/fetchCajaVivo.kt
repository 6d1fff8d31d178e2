package com.vellanix.apptecs.ui.mapared.caja

import android.location.Location

import com.vellanix.apptecs.data.api.ApiService
import com.vellanix.apptecs.data.api.dto.CajaVivoResponse

internal suspend fun fetchCajaVivo(api: ApiService, cajaId: Int, l: Location?): CajaVivoResponse {
    // With no fix, lat, lng and accuracy all go as null together.
    return api.cajaVivo(
        id = cajaId,
        lat = l?.latitude,   // null si aún no hay fix
        lon = l?.longitude,  // null si aún no hay fix
        prec = l?.accuracy
    )
}
