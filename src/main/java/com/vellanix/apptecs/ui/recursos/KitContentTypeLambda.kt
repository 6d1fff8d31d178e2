/*
 * Maps a lazy-list index to a content type by applying contentType to that item.
 */
package com.vellanix.apptecs.ui.recursos

internal class KitContentTypeLambda(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
