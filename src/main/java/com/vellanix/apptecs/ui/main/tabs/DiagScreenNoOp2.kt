package com.vellanix.apptecs.ui.main.tabs

/**
 * Segundo callback vacío usado como valor por defecto.
 */
internal object DiagScreenNoOp2 : () -> Unit { override fun invoke() {} }
