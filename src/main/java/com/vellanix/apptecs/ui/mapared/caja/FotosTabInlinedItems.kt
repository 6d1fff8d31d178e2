package com.vellanix.apptecs.ui.mapared.caja

/** Valor por defecto de items(): siempre null. */
internal object FotosTabInlinedItems : Function1<Any?, Nothing?> {
    /**
     * The item is ignored, so every element gets the same null.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
