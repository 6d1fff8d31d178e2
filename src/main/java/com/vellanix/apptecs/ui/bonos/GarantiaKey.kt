/*
 * Builds a lazy-list key by putting g before the item's id.
 */
package com.vellanix.apptecs.ui.bonos

import com.vellanix.apptecs.data.api.dto.GarantiaBonoDto

private object GarantiaKey : (GarantiaBonoDto) -> String {
    override fun invoke(it: GarantiaBonoDto): String = "g${it.id}"
}
