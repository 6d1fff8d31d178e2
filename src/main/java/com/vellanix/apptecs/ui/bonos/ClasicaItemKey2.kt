/*
 * Turns a list index into key applied to that item.
 */
package com.vellanix.apptecs.ui.bonos

class ClasicaItemKey2(private val key: (Any?) -> Any, private val items: List<Any>) : (Int) -> Any {
    override operator fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
