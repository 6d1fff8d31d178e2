/*
 * Gives each pending comment a list key made of its id prefixed with pend_.
 */
package com.vellanix.apptecs.ui.incidencias

import com.vellanix.apptecs.data.repo.PorEnviar

// comentario pendiente
internal object PendienteKey :
    (PorEnviar) -> Any {
    override operator fun invoke(it: PorEnviar): Any {
                return "pend_${it.id}"
    }
}
