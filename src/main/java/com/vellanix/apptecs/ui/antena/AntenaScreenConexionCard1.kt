/*
 * Does nothing when invoked and serves as an empty no-argument callback.
 */
package com.vellanix.apptecs.ui.antena

private object AntenaScreenConexionCard1 : Function0<Unit> {
    override fun invoke() {
    }
}
