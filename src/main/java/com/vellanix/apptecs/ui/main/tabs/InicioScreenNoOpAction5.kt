/*
 * Parameterless callback object whose invoke returns immediately without side effects.
 */
package com.vellanix.apptecs.ui.main.tabs

private object InicioScreenNoOpAction5 : () -> Unit {

    override fun invoke() {}
}
