/*
 * Redirects every server URL to the base given in a system property, keeping the original path;
 * without the property, URLs are returned unchanged.
 */
package com.vellanix.apptecs.data.api

/**
 * Único punto que decide a qué servidor van las direcciones del código. Con la propiedad del
 * sistema `apptecs.servidor` (p. ej. `http://127.0.0.1:8080/`) todas apuntan a esa base,
 * conservando su ruta; sin ella queda la dirección tal como está escrita.
 */
object Servidor {
    const val PROPIEDAD = "apptecs.servidor"

    fun url(original: String): String {
        val base = System.getProperty(PROPIEDAD)?.trimEnd('/') ?: return original
        val ruta = original.indexOf('/', original.indexOf("://") + 3)
        return base + if (ruta < 0) "/" else original.substring(ruta)
    }
}
