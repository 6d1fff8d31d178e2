package com.vellanix.apptecs.ui.mapared

import com.vellanix.apptecs.data.api.dto.CableRedDto

/** Un cable del mapa, con su geometría. */
class CableRed(
    val dto: CableRedDto,
    val pts: DoubleArray,   // lat, lon intercalados
    val minLat: Double,
    val maxLat: Double,
    val minLon: Double,
    val maxLon: Double
) {
    /** Número de vértices (pts.size / 2). */
    val n: Int get() = pts.size / 2

    /** 0 = transporte, 1 = distribución, 2 = acceso, 3 = otro. */
    val nivel: Int = when (dto.tipo?.lowercase()) {
        "transporte" -> 0
        "distribucion", "distribución" -> 1
        "acceso" -> 2
        else -> 3
    }

    /**
     * A null estado gives false.
     */
    val proyecto: Boolean = dto.estado.equals("proyecto", ignoreCase = true)

    val color: Int = run {
        var c = 0
        // Only "#RRGGBB" is accepted and forced opaque, so "#FF8000" gives 0xFFFF8000. Anything
        // else leaves 0.
        dto.color?.trim()?.let { s ->
            if (s.length == 7 && s[0] == '#') s.substring(1).toIntOrNull(16)?.let { c = (it) or (0xFF shl 24) }
        }
        c
    }

    val id: Int = dto.id ?: -1
}
