/*
 * Adapts a per-item content-type function to lookup by index. An index outside items makes
 * items[index] throw.
 */
package com.vellanix.apptecs.ui.detalle.tabs

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? = contentType(items[index])
}
