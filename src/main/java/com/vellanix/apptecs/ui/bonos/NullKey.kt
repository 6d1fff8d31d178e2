/*
 * Ignores its argument and returns null for every item.
 */
package com.vellanix.apptecs.ui.bonos

private object NullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any?  {
        return null
    }
}
