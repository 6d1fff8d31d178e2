/*
 * Turns a comment's id into a list key, so id 7 gives "c_7".
 */
package com.vellanix.apptecs.ui.historico

import com.vellanix.apptecs.data.api.dto.ComentarioDto

internal object ComentarioKey : (ComentarioDto) -> Any {
    override fun invoke(c: ComentarioDto): Any {
        return "c_${c.id}"
    }
}
