package com.vellanix.apptecs.ui.mapared.sitio

/**
 * Wraps a per-item key function as an index lookup over items; i must be in range.
 */
private class SitioRacksKeyAtList(
    val key: (Any) -> Any,
    val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}
