package com.vellanix.apptecs.ui.mapared.sitio

internal class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Returns the key of the item at p1; an out-of-range index throws.
     */
    override fun invoke(p1: Int): Any = key(items[p1])
}
