package com.vellanix.apptecs.ui.main.tabs

/**
 * Callback vacío usado como valor por defecto.
 */
internal object DiagScreenNoOp1 : () -> Unit { override fun invoke() {} }
