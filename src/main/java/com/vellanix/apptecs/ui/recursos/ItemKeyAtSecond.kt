/*
 * Turns a per-item key function into an index-based one, looking up items[i] on each call.
 */
package com.vellanix.apptecs.ui.recursos

private class ItemKeyAtSecond<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
  override fun invoke(i: Int): Any = key(items[i])
}
