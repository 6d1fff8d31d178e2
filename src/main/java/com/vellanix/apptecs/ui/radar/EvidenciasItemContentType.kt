/*
 * Maps a grid index to the content type of the item at that index.
 */
package com.vellanix.apptecs.ui.radar

class EvidenciasItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(p1: Int): Any? {
        return contentType.invoke(items[p1])
    }
}
