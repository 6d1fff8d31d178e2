/*
 * Maps a lazy-list index to the key that key derives from that item.
 */
package com.vellanix.apptecs.ui.recursos

internal class KitKeyLambda(private val key: (Any?) -> Any, private val items: List<Any?>) :
    (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
