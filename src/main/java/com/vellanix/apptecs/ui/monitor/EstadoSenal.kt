/*
 * Sealed set of states, so a `when` over them can be exhaustive: loading, a failure carrying text,
 * or ready with a MonitorResponse, nullable mac and leidaMs.
 */
package com.vellanix.apptecs.ui.monitor

import com.vellanix.apptecs.data.api.dto.MonitorResponse

internal sealed interface EstadoSenal {
    object Cargando : EstadoSenal
    class Fallo(val texto: String) : EstadoSenal
    class Listo(val resp: MonitorResponse, val mac: String?, val leidaMs: Long) : EstadoSenal
}
