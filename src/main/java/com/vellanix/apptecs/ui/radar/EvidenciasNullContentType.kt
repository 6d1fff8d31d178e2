package com.vellanix.apptecs.ui.radar

// Default content type for grid items: every item shares the same (null) type.
object EvidenciasNullContentType : (Any?) -> Any? {
    /**
     * A single shared type lets the grid reuse any item's slot for another.
     */
    override fun invoke(p1: Any?): Any? {
        return null
    }
}
