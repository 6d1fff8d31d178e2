package com.vellanix.apptecs.ui.historico

// Default content type for items(): every item has none.
internal object ComentarioNullKey : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all comentarios under one content type.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
