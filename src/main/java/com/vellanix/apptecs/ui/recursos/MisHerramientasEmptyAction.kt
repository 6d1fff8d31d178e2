/*
 * Callback whose invocation has no effect.
 */
package com.vellanix.apptecs.ui.recursos

internal object MisHerramientasEmptyAction : () -> Unit {
    override fun invoke() {}
}
