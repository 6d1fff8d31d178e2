package com.vellanix.apptecs.ui.mapared

import com.vellanix.apptecs.data.api.dto.CajaRedDto

/** Una caja/nodo ya normalizado para el mapa y el buscador. */
class CajaRed(val dto: CajaRedDto, val lat: Double, val lon: Double) {
    val dePaso = dto.de_paso == 1
    val mia = dto.mia == 1
    /**
     * Pass-through boxes count as closures whatever their tipo is.
     */
    val esCierre = dto.tipo.equals("CE", true) || dePaso
    val proyecto = dto.estado.equals("proyecto", true)
    /**
     * The fallback name is "CE 12" or "NAP 12". With no id it is only the prefix.
     */
    val nombre = dto.nombre?.trim().orEmpty().ifEmpty {
        (if (dto.tipo.equals("CE", true)) "CE " else "NAP ") + (dto.id?.toString().orEmpty())
    }
    val letrero = dto.letrero?.trim()?.takeIf { it.isNotEmpty() }
    // Nombre para pintar en el mapa: los largos se recortan.
    val rotulo = if (nombre.length > 26) nombre.substring(0, 25).trimEnd() + "…" else nombre
    val ref = dto.ref?.trim()?.takeIf { it.isNotEmpty() }
    val id = dto.id ?: -1
    /**
     * The id is included only when it is not negative.
     */
    val busca = listOfNotNull(nombre, letrero, ref, id.takeIf { it >= 0 }?.toString())
        .joinToString("|") { normBusca(it) }
}
