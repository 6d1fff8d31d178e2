/*
 * Maps a list index to the content type of the element stored there, computed by contentType.
 */
package com.vellanix.apptecs.ui.historico

internal class EvidenciaTypeAt(
    val contentType: (Any) -> Any?,
    val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
