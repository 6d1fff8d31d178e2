/*
 * Singleton Int callback that accepts any value and does nothing.
 */
package com.vellanix.apptecs.ui.main.tabs

private object InicioScreenIntNoOp4 : (Int) -> Unit {

    override fun invoke(p1: Int) {}
}
