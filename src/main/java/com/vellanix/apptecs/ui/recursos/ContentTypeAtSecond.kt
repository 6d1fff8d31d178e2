/*
 * Adapts a per-item content-type function to an index, reading items[i]; a bad index throws.
 */
package com.vellanix.apptecs.ui.recursos

private class ContentTypeAtSecond<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
  override fun invoke(i: Int): Any? = contentType(items[i])
}
