/*
 * Stateless singleton handler that does nothing when invoked, for empty callbacks.
 */
package com.vellanix.apptecs.ui.detalle

internal object NoOpHeaderInfo7_4 : Function0<Unit> {
    override operator fun invoke() {
    }
}
