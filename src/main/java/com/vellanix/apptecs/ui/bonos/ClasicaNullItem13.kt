/*
 * Singleton function that ignores its argument and always returns null.
 */
package com.vellanix.apptecs.ui.bonos

object ClasicaNullItem13 : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
