/*
 * Maps a list index to its item's key through the given function.
 */
package com.vellanix.apptecs.ui.mapared.caja

class ListaEnVivoKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
