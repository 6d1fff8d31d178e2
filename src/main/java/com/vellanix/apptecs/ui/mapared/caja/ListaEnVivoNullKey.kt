/*
 * Key function that returns null for every item it receives.
 */
package com.vellanix.apptecs.ui.mapared.caja

object ListaEnVivoNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
