package com.vellanix.apptecs.ui.antena

import com.vellanix.apptecs.data.antena.AntenaCpe
import com.vellanix.apptecs.data.antena.CpeInfo
import com.vellanix.apptecs.data.antena.Salud

/** Revisa la salud de la antena. */
internal suspend fun revisarSaludCpe(cpe: AntenaCpe, info: CpeInfo): Salud =
        cpe.salud(info)
