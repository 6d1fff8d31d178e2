/*
 * Content-type function that returns null for every item, putting them all in one type.
 */
package com.vellanix.apptecs.ui.recursos

internal object KitNullContentType : (Any?) -> Any? {
    override fun invoke(it: Any?) = null
}
