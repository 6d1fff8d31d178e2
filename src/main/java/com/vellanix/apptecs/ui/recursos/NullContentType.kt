/*
 * Content-type function that ignores its item and always returns null, so every item gets the same
 * null type.
 */
package com.vellanix.apptecs.ui.recursos

private object NullContentType : (Any) -> Nothing? {
  override fun invoke(v: Any): Nothing? = null
}
