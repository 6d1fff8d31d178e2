/*
 * Maps a list index to the content type of the item at that index by applying contentType; an
 * index outside items throws.
 */
package com.vellanix.apptecs.ui.incidencias

class ItemContentTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
