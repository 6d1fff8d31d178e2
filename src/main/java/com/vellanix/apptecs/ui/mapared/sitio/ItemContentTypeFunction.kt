package com.vellanix.apptecs.ui.mapared.sitio

/** Obtiene el tipo de contenido del elemento que ocupa la posición indicada. */
class ItemContentTypeFunction(
    val contentType: (Any?) -> Any?,
    val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index falls outside items; the result may be null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
