package com.vellanix.apptecs.ui.incidencias

import com.vellanix.apptecs.data.api.dto.IncidenciaComentarioDto

// Clave usada por el LazyColumn para reconocer el ítem.
internal object ComentarioIdKey :
    (IncidenciaComentarioDto) -> Any? {
    /**
     * A stable id lets item state follow the comment when the list changes.
     */
    override operator fun invoke(it: IncidenciaComentarioDto): Any? {
                return it.id
    }
}
