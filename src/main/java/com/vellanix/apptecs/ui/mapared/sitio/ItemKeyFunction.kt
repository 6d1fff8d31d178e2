package com.vellanix.apptecs.ui.mapared.sitio

/** Obtiene la clave del elemento que ocupa la posición indicada. */
class ItemKeyFunction(
    val key: (Any?) -> Any,
    val items: List<Any?>
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
