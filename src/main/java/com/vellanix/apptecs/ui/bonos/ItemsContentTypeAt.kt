/*
 * Turns an item-based contentType lambda into an index-based one by reading items[index] first.
 */
package com.vellanix.apptecs.ui.bonos

private class ItemsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
