/*
 * Returns null as the content type for any argument it receives.
 */
package com.vellanix.apptecs.ui.detalle.tabs

internal object CerradoContentType : (Any?) -> Nothing? {
    @Suppress("SameReturnValue")
    override fun invoke(ignoredContentType: Any?): Nothing? = null
}
