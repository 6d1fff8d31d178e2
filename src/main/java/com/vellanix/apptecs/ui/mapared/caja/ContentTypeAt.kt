/*
 * Maps a list index to the content type of the item at that index.
 */
package com.vellanix.apptecs.ui.mapared.caja

private class ContentTypeAt<T>(
    private val contentType: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
