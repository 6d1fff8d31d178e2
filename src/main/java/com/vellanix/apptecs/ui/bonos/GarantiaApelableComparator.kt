/*
 * Sorts GarantiaBonoDto values by apelable in descending order, because b is compared against a; a
 * null dto or null apelable sorts last.
 */
package com.vellanix.apptecs.ui.bonos

import com.vellanix.apptecs.data.api.dto.GarantiaBonoDto

import java.util.Comparator

import kotlin.comparisons.compareValues

private class GarantiaApelableComparator<T> : Comparator<GarantiaBonoDto> {
    override fun compare(a: GarantiaBonoDto?, b: GarantiaBonoDto?): Int = compareValues(b?.apelable, a?.apelable)
}
