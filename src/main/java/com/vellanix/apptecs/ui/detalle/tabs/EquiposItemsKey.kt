/*
 * Does the same index-to-item lookup as the content-type adapter, but applies the key function
 * instead.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import kotlin.jvm.functions.Function1

private class EquiposItemsKey(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {

    override fun invoke(p1: Int): Any? {
        val it = items[p1]
        return key.invoke(it)
    }
}
