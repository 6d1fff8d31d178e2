/*
 * Builds a list key from a bono's id prefixed with p, so id 5 gives "p5".
 */
package com.vellanix.apptecs.ui.bonos

import com.vellanix.apptecs.data.api.dto.GarantiaBonoDto

@Suppress("KotlinConstantConditions")
internal object KeyWithPrefixP : (GarantiaBonoDto) -> String {
    /**
     * The prefix keeps these keys apart from KeyWithPrefixC's "c5".
     */
    override fun invoke(bono: GarantiaBonoDto): String = "p${bono.id}"
}
