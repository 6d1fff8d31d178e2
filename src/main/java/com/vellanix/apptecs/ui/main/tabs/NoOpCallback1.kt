/*
 * Shared stateless callback whose invocation has no effect at all.
 */
package com.vellanix.apptecs.ui.main.tabs

internal object NoOpCallback1 : () -> Unit {
    override fun invoke() {
    }
}
