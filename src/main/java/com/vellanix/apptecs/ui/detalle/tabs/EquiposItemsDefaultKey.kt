/*
 * Key function that ignores its argument and returns null for every item.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import kotlin.jvm.functions.Function1

private object EquiposItemsDefaultKey : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
