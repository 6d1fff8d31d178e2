/*
 * Turns a CajaDentroResponse into the checked values the scene draws, through the single factory
 * desde. A missing box, missing coordinates or out-of-range coordinates reject the whole response
 * with null. A bad cable, splitter or union is dropped alone and the rest are kept. Defaults and
 * clamps are applied on the way, so later code can count on hilos and salidas ranges and on
 * lowercase tipo and rumbo.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import com.vellanix.apptecs.data.api.dto.CajaDentroResponse
import kotlin.math.abs

/** Datos validados y normalizados que consume la escena. */
class EDatos(
    val cajaId: Int,
    val nombre: String,
    val esCierre: Boolean,
    val proyecto: Boolean,
    val lat: Double,
    val lon: Double,
    val cables: List<EDCable>,
    val splitters: List<EDSplitter>,
    val uniones: List<EDUnion>,
    val luzEntra: Double?,
    val luzSale: Double?
) {
    companion object {
        /** Convierte la respuesta; null si falta la caja o sus coordenadas no son válidas. */
        fun desde(r: CajaDentroResponse): EDatos? {
            // A missing or non-finite coordinate rejects the whole response. So does a latitude
            // beyond ±85 or a longitude beyond ±180.
            val caja = r.caja ?: return null
            val lat = caja.lat ?: return null
            val lon = caja.lon ?: return null
            if (lat.isInfinite() || lat.isNaN() || lon.isInfinite() || lon.isNaN()) return null
            if (lat !in -85.0..85.0 || lon !in -180.0..180.0) return null
            // A tipo of CE, in any case, marks a closure and picks the prefix of the fallback
            // name.
            val esCierre = caja.tipo.equals("CE", ignoreCase = true)
            // A null or blank name becomes the prefix plus the id: closure 7 gives "Cierre 7".
            // With no id, only the prefix and its space remain.
            val nombre = caja.nombre?.trim().orEmpty().ifEmpty {
                (if (esCierre) "Cierre " else "Caja ") + (caja.id?.toString() ?: "")
            }
            val cables = (r.cables ?: emptyList()).mapNotNull { d ->
                val id = d.id ?: return@mapNotNull null
                // Cables without an id are dropped. A missing hilos counts as 1, and every value
                // is clamped to 1..576. tramo keeps only pairs whose first value is within ±85 and
                // second within ±180, cut to two values.
                EDCable(
                    id = id,
                    nombre = d.nombre ?: "",
                    tipo = (d.tipo ?: "").lowercase(),
                    proyecto = d.estado.equals("proyecto", ignoreCase = true),
                    hilos = (d.hilos ?: 1).coerceIn(1, 576),
                    metros = d.metros,
                    otro = d.otro?.trim()?.takeIf { it.isNotEmpty() },
                    rumbo = d.rumbo?.lowercase(),
                    grados = d.grados,
                    tramo = (d.tramo ?: emptyList())
                        .filter { it.size >= 2 && it[0].isFinite() && it[1].isFinite() && abs(it[0]) <= 85 && abs(it[1]) <= 180 }
                        .map { doubleArrayOf(it[0], it[1]) }
                )
            }
            // A missing salidas defaults to 8 and is then clamped to 2..128. A missing nivel is 1,
            // and duplicate ocupadas collapse in the set.
            val splitters = (r.splitters ?: emptyList()).mapNotNull { d ->
                val id = d.id ?: return@mapNotNull null
                EDSplitter(
                    id = id, nombre = d.nombre ?: "",
                    salidas = (d.salidas ?: 8).coerceIn(2, 128),
                    nivel = d.nivel ?: 1, padre = d.padre, padreSalida = d.padre_salida,
                    ocupadas = (d.ocupadas ?: emptyList()).toSet(), servicios = d.servicios
                )
            }
            val uniones = (r.uniones ?: emptyList()).mapNotNull { u ->
                val cable = u.cable ?: return@mapNotNull null
                val hilo = u.hilo ?: return@mapNotNull null
                val a = u.a ?: return@mapNotNull null
                // A splitter target is kept even with a null id or salida. A cable target needs
                // both id and hilo, and any other tipo drops the union.
                when (a.tipo?.lowercase()) {
                    "splitter" -> EDUnion(cable, hilo, a.id, a.salida, null, null)
                    "cable" -> if (a.id != null && a.hilo != null) {
                        EDUnion(cable, hilo, null, null, a.id, a.hilo)
                    } else null
                    else -> null
                }
            }
            // A missing box id becomes 0.
            return EDatos(
                caja.id ?: 0, nombre, esCierre, caja.estado.equals("proyecto", ignoreCase = true),
                lat, lon, cables, splitters, uniones, r.luz?.entra, r.luz?.sale
            )
        }
    }
}
