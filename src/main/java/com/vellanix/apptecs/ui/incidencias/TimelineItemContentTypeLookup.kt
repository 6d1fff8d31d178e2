/*
 * Returns contentType applied to the timeline item at the given index; an index outside items
 * throws.
 */
package com.vellanix.apptecs.ui.incidencias

class TimelineItemContentTypeLookup<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
