/*
 * Reverts the pending change on the antenna; it never returns false, because any failure in
 * regresar propagates as an exception.
 */
package com.vellanix.apptecs.ui.antena

import com.vellanix.apptecs.data.antena.AntenaCpe
import com.vellanix.apptecs.data.antena.CambioPendiente

/** Regresa el cambio pendiente y confirma. */
internal suspend fun regresarEngancheOk(cpe: AntenaCpe, pendiente: CambioPendiente): Boolean {
        cpe.regresar(pendiente)
        return true
    }
