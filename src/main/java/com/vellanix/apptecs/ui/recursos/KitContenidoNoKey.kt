/*
 * A function object that ignores its argument and always returns null.
 */
package com.vellanix.apptecs.ui.recursos

object KitContenidoNoKey : Function1<Any, Nothing?> {
  override operator fun invoke(p1: Any): Nothing? = null
}
