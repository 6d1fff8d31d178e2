package com.vellanix.apptecs.ui.mapared.sitio

/**
 * Wraps a per-item content-type function as an index lookup; i must be in range.
 */
private class SitioRacksTypeAtList(
    val contentType: (Any) -> Any?,
    val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}
