package com.vellanix.apptecs.ui.main.tabs

/**
 * Tipo de contenido por defecto para LazyColumn items: siempre null.
 */
object NullItemLambda : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, so every item gets the same null content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
