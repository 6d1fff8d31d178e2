/*
 * Private singleton (Int) -> Unit whose invoke ignores its argument entirely.
 */
package com.vellanix.apptecs.ui.main.tabs

private object InicioScreenIntNoOp2 : (Int) -> Unit {

    override fun invoke(p1: Int) {}
}
