package com.vellanix.apptecs.ui.incidencias

// Clave del ítem en la posición indicada, para el LazyColumn.
class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items makes the list lookup throw IndexOutOfBoundsException.
     */
    override operator fun invoke(i: Int): Any? = key(items[i])
}
