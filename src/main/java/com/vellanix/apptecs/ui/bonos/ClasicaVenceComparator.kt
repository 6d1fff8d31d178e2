package com.vellanix.apptecs.ui.bonos

import com.vellanix.apptecs.data.api.dto.GarantiaBonoDto

// Falls back to ordering by expiry when the wrapped comparator ties
class ClasicaVenceComparator<T>(private val comparator: Comparator<T>) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        val primary = comparator.compare(o1, o2)
        // Both items must be GarantiaBonoDto or the cast throws; compareValues puts a null vence
        // first
        if (primary == 0) return compareValues((o1 as GarantiaBonoDto).vence, (o2 as GarantiaBonoDto).vence)
        return primary
    }
}
