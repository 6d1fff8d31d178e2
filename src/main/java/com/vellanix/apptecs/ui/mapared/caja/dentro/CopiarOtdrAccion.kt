/*
 * Binds a context and a string so that a no-argument call passes both to copiar.
 */
package com.vellanix.apptecs.ui.mapared.caja.dentro

import android.content.Context

private class CopiarOtdrAccion(
    private val ctx: Context,
    private val c: String
) : () -> Unit {
    override fun invoke(): Unit = copiar(ctx, c)
}
