/*
 * Builds a list key from a bono's id prefixed with c, so id 5 gives "c5".
 */
package com.vellanix.apptecs.ui.bonos

import com.vellanix.apptecs.data.api.dto.GarantiaBonoDto

@Suppress("KotlinConstantConditions")
internal object KeyWithPrefixC : (GarantiaBonoDto) -> String {
    /**
     * The prefix keeps these keys apart from KeyWithPrefixP's "p5".
     */
    override fun invoke(bono: GarantiaBonoDto): String = "c${bono.id}"
}
