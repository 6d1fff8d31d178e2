/*
 * Stateless singleton handler that does nothing when invoked, for empty callbacks.
 */
package com.vellanix.apptecs.ui.detalle

internal object NoOpHeaderInfo5 : Function0<Unit> {
    override operator fun invoke() {
    }
}
