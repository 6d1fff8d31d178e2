/*
 * Maps a timeline index to the non-null key that key computes for that item.
 */
package com.vellanix.apptecs.ui.incidencias

class TimelineItemKeyLookup<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
