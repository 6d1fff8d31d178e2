/*
 * A single shared callback instance that does nothing when invoked.
 */
package com.vellanix.apptecs.ui.antena

private object TarjetaPrincipalVacio : () -> Unit {
    override fun invoke() {
    }
}
