/*
 * Maps a list index to the key of the item at that index.
 */
package com.vellanix.apptecs.ui.mapared.caja

private class KeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
