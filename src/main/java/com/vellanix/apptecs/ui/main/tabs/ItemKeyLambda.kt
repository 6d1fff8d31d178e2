/*
 * Turns a key function that takes an item into one that takes an index, by looking up
 * items[index].
 */
package com.vellanix.apptecs.ui.main.tabs

/**
 * Key lambda para LazyColumn items.
 */
class ItemKeyLambda(
    private val key: Function1<Any?, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
