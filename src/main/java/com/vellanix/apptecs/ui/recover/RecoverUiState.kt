/*
 * Holds one immutable snapshot of the recovery screen's stage, inputs and messages; a default
 * instance starts empty at RequestUser.
 */
package com.vellanix.apptecs.ui.recover

data class RecoverUiState(
    val step: RecoverStep = RecoverStep.RequestUser,
    val user: String = "",
    val codigo: String = "",
    val resetToken: String? = null,
    val newPass: String = "",
    val confirmPass: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    val info: String? = null
)
