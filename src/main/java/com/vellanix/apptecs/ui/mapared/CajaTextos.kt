package com.vellanix.apptecs.ui.mapared

import android.content.Context
import android.content.Intent
import android.net.Uri

internal fun tituloCaja(c: CajaRed) = c.nombre + (c.letrero?.let { " · letrero $it" } ?: "")

/** Una línea que dice qué caja es (tipo · puertos · sitio · PON). */
internal fun renglonCaja(c: CajaRed): String {
    val d = c.dto
    // Returns early, so ports, site and PON are never shown for these.
    if (c.dePaso) return "Cierre de paso · fusión directa"
    val tipo = when {
        // An explicit port count takes precedence over the closure type.
        d.puertos != null -> "Caja de ${d.puertos}"
        c.esCierre -> "Cierre de empalme"
        else -> "Caja"
    }
    val detalles = listOfNotNull(
        d.sitio?.takeIf { it.isNotBlank() }?.let { "sitio $it" },
        d.pon?.takeIf { it.isNotBlank() }?.let { "PON $it" }
    ).joinToString(", ")
    return if (detalles.isNotEmpty()) "$tipo · $detalles" else tipo
}

/** "Cómo llegar": lleva la caja a la app de mapas del teléfono con su nombre. */
internal fun comoLlegar(ctx: Context, c: CajaRed) {
    // Encoded so that spaces, "·" and parentheses in the title do not break the query.
    val q = Uri.encode(tituloCaja(c))
    try {
        ctx.startActivity(Intent(Intent.ACTION_VIEW,
            Uri.parse("geo:${c.lat},${c.lon}?q=${c.lat},${c.lon}($q)")))
    } catch (_: Throwable) { }
}
