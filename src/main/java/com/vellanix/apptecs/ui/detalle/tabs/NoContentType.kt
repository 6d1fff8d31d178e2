/*
 * Content-type function that returns null for every item, whatever the input.
 */
package com.vellanix.apptecs.ui.detalle.tabs

object NoContentType : (Any?) -> Nothing? {
    override fun invoke(value: Any?): Nothing? = null
}
