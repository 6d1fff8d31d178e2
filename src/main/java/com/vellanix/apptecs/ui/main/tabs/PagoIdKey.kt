/*
 * Returns a payment's id, typed as Any, for use as a key.
 */
package com.vellanix.apptecs.ui.main.tabs

import com.vellanix.apptecs.data.api.dto.MiCajaPagoDto

internal object PagoIdKey : (MiCajaPagoDto) -> Any {
    override fun invoke(pago: MiCajaPagoDto): Any = pago.id
}
