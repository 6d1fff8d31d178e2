/*
 * Item-key function that returns null for every item it is given.
 */
package com.vellanix.apptecs.ui.mapared.caja

private object NullItemKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
