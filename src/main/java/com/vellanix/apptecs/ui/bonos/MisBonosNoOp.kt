/*
 * Shared stateless callback whose invoke does nothing when called.
 */
package com.vellanix.apptecs.ui.bonos

@Suppress("KotlinConstantConditions")
internal object MisBonosNoOp : () -> Unit {
    override fun invoke() {
    }
}
