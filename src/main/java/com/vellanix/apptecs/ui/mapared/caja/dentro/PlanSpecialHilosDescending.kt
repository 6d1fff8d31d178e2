package com.vellanix.apptecs.ui.mapared.caja.dentro

/**
 * Primero los cables con MÁS hilos.
 * [PlanSpecialThenById] rompe el empate en orden creciente de id.
 */
private class PlanSpecialHilosDescending : Comparator<EDCable> {
    override fun compare(o1: EDCable, o2: EDCable): Int {
        // Operands swapped (o2 before o1) so the larger hilos count sorts first.
        return o2.hilos.compareTo(o1.hilos)
    }
}
