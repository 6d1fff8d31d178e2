/*
 * Adapts an item key function to grid indices by looking up items[index].
 */
package com.vellanix.apptecs.ui.radar

class EvidenciasItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(p1: Int): Any {
        return key.invoke(items[p1])
    }
}
