package com.vellanix.apptecs.ui.main.tabs

/**
 * Content type lambda para LazyColumn items.
 */
class ItemContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    /**
     * Throws IndexOutOfBoundsException when index is outside items.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
