/*
 * Maps a list index to the non-null key that key computes for the item at that index.
 */
package com.vellanix.apptecs.ui.incidencias

class ItemKeyLookup<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
