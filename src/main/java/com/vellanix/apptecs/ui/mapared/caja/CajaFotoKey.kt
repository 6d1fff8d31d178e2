/*
 * Keys each photo by its id, falling back to its url when id is null.
 */
package com.vellanix.apptecs.ui.mapared.caja

import com.vellanix.apptecs.data.api.dto.CajaFoto

/** Key estable por foto */
internal object CajaFotoKey : (CajaFoto) -> Any {
    override fun invoke(foto: CajaFoto): Any = foto.id ?: foto.url ?: ""
}
