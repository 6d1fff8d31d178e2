package com.vellanix.apptecs.ui.antena

import com.vellanix.apptecs.data.antena.AntenaCpe
import com.vellanix.apptecs.data.antena.CpeInfo
import com.vellanix.apptecs.data.antena.Enlace

/** Bloque de consulta: arma y devuelve el enlace actual de la CPE. */
private class EnlaceBlock {
    /**
     * No catch here: any failure from cpe.enlace reaches the caller unchanged.
     */
    suspend operator fun invoke(cpe: AntenaCpe, info: CpeInfo): Enlace = cpe.enlace(info)
}
