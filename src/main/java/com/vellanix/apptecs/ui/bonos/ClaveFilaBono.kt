/*
 * Key selector for lazy-list rows that returns each FilaBono's clave as its stable item key.
 */
package com.vellanix.apptecs.ui.bonos

private object ClaveFilaBono : (FilaBono) -> Any {
    override fun invoke(fila: FilaBono): Any {
        return fila.clave
    }
}
