package com.vellanix.apptecs.ui.incidencias

// Tipo de contenido por defecto de los ítems del LazyColumn: ninguno.
object NullItemKey : (Any?) -> Void? {
    /**
     * The argument is ignored and the result is always null, so every item shares one content
     * type.
     */
    override operator fun invoke(o: Any?): Void? = null
}
