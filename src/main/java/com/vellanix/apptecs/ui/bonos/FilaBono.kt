package com.vellanix.apptecs.ui.bonos

import com.vellanix.apptecs.data.api.dto.GarantiaBonoDto
import com.vellanix.apptecs.data.api.dto.RapidezBonoDto

/**
 * Prefixes keep keys distinct when both kinds share an id: "g5" versus "r5".
 */
sealed class FilaBono(val clave: String) {
    /** clave: prefijo de tipo ("g" o "r") seguido del id del bono */
    class Garantia(val g: GarantiaBonoDto) : FilaBono("g${g.id}")
    class Rapida(val r: RapidezBonoDto) : FilaBono("r${r.id}")
}
