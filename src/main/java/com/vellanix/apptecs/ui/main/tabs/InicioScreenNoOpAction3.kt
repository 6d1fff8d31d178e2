/*
 * Private singleton () -> Unit; invoking it has no effect whatsoever.
 */
package com.vellanix.apptecs.ui.main.tabs

private object InicioScreenNoOpAction3 : () -> Unit {

    override fun invoke() {}
}
