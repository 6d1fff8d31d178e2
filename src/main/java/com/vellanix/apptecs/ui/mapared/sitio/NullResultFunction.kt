package com.vellanix.apptecs.ui.mapared.sitio

/** Tipo de contenido por defecto de un elemento de la lista: siempre null. */
class NullResultFunction : (Any?) -> Any? {
    /**
     * The item is ignored, so every item gets the same null type.
     */
    override fun invoke(item: Any?): Any? = null
}
