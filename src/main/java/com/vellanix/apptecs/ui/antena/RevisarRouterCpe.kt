package com.vellanix.apptecs.ui.antena

import com.vellanix.apptecs.data.antena.AntenaCpe
import com.vellanix.apptecs.data.antena.CpeInfo
import com.vellanix.apptecs.data.antena.Router8888

/** Revisa el router 8888; devuelve null si la lectura falla. */
internal suspend fun revisarRouterCpe(cpe: AntenaCpe, info: CpeInfo): Router8888? =
        runCatching { cpe.router8888(info) }.getOrNull()
