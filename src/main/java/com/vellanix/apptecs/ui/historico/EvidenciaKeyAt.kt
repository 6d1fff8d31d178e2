/*
 * Adapts an element key function to an index lookup, where index i returns key(items[i]).
 */
package com.vellanix.apptecs.ui.historico

internal class EvidenciaKeyAt(
    val key: (Any) -> Any?,
    val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
