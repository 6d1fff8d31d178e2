/*
 * Stateless singleton action: calling it performs no work and returns.
 */
package com.vellanix.apptecs.ui.main.tabs

private object ReporteStatusCardNoOpAction : () -> Unit {

    override fun invoke() {}
}
