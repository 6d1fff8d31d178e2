package com.vellanix.apptecs.ui.mapared.sitio

internal class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Returns the key of the item at index; an out-of-range index throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
