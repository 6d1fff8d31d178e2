/*
 * Login form fields and request status; success marks a completed sign-in.
 */
package com.vellanix.apptecs.ui.login

data class LoginUiState(
    val user: String = "",
    val pass: String = "",
    val loading: Boolean = false,
    val error: String? = null,
    val success: Boolean = false
) {
}
