/*
 * Turns a per-item key function into a key lookup by position in items.
 */
package com.vellanix.apptecs.ui.detalle.tabs

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = key(items[index])
}
