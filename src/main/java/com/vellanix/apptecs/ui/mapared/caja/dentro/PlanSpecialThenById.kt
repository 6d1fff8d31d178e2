/*
 * Wraps a base comparator and breaks its ties by ascending cable id.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

private class PlanSpecialThenById(
    private val base: Comparator<EDCable>,
) : Comparator<EDCable> {
    override fun compare(o1: EDCable, o2: EDCable): Int {
        val b = base.compare(o1, o2)
        return if (b != 0) b else o1.id.compareTo(o2.id)
    }
}
