/*
 * Maps a comment DTO to its id so the id can serve as a list key.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import com.vellanix.apptecs.data.api.dto.ComentarioDto

internal object ComentarioIdKey : (ComentarioDto) -> Any? {
    override fun invoke(c: ComentarioDto): Any? = c.id
}
