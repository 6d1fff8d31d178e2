/*
 * Maps a lazy-list index to contentType applied to the item stored there.
 */
package com.vellanix.apptecs.ui.bonos

class ClasicaItemContentType3(
    private val contentType: (Any?) -> Any?, private val items: List<Any>,
) : (Int) -> Any? {
    override operator fun invoke(p1: Int): Any? {
        return contentType(items[p1])
    }
}
