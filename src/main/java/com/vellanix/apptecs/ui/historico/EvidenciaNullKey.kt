package com.vellanix.apptecs.ui.historico

// Default content type for items(): every item has none.
internal object EvidenciaNullKey : (Any?) -> Nothing? {
    /**
     * Every evidencia item shares the same null content type.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
