/*
 * Drives a three-step password recovery screen by keeping one immutable RecoverUiState in a
 * StateFlow that the UI observes, with every handler replacing it through update. Field handlers
 * edit a value and clear the error. submitUser, submitCodigo and submitSet validate locally, set
 * loading, then call the API in viewModelScope, and either advance the step or store a message
 * built by humanize. The reset token obtained in the code step is kept in state and is required by
 * submitSet, so the steps must succeed in order. back walks the step backwards.
 */
package com.vellanix.apptecs.ui.recover

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.ApiService
import com.vellanix.apptecs.data.api.dto.RecoverRequestBody
import com.vellanix.apptecs.data.api.dto.RecoverSetBody
import com.vellanix.apptecs.data.api.dto.RecoverVerifyBody
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.ui.login.mensajeDeRed
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Recuperación de contraseña por WhatsApp (en 3 pasos):
 *  1) pide el usuario → el backend manda un código de 6 dígitos por WhatsApp
 *  2) usuario digita el código (autoverifica al llegar a 6) → recibe un token
 *  3) con el token, define la nueva contraseña → vuelve al login
 */
class RecoverViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * The service is built once per view model from the application context and a TokenStore over
     * it.
     */
    private val api: ApiService = ApiClient.service(TokenStore(app))
    private val _state = MutableStateFlow(RecoverUiState())
    val state: StateFlow<RecoverUiState> = _state.asStateFlow()

    fun onUserChange(v: String) = _state.update { it.copy(user = v, error = null) }

    fun onCodigoChange(v: String) {
        // Non-digits are dropped and the rest capped at six, so pasting "12-34 567" yields
        // "123456".
        val digits = v.filter { ch -> ch.isDigit() }.take(6)
        // The loading check right after this update keeps a second verify request from starting
        // while one is in flight.
        _state.update { it.copy(codigo = digits, error = null) }
        // al digitar el 6to dígito verificamos solo, sin darle a ningún botón
        if (digits.length == 6 && !_state.value.loading) submitCodigo()
    }

    fun onNewPassChange(v: String) = _state.update { it.copy(newPass = v, error = null) }

    fun onConfirmPassChange(v: String) = _state.update { it.copy(confirmPass = v, error = null) }

    /** Paso 1 → 2: manda el código. */
    fun submitUser() {
        // The coroutine uses this snapshot, so edits to the field during the request do not change
        // what is sent.
        val s = _state.value
        if (s.user.isBlank()) {
            _state.update { it.copy(error = "Usuario requerido") }
            return
        }
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            try {
                // The user is trimmed here, and the blank check above already rejects
                // whitespace-only input.
                val r = api.recoverRequest(RecoverRequestBody(s.user.trim()))
                // When the server sends no msg, the fallback text does not say whether the user
                // exists.
                _state.update {
                    it.copy(
                        step = RecoverStep.EnterCode,
                        loading = false,
                        info = r.msg ?: "Si tu usuario existe, recibirás un código por WhatsApp."
                    )
                }
            } catch (e: Exception) {
                _state.update { it.copy(loading = false, error = humanize(e)) }
            }
        }
    }

    /**
     * Reenviar SIN pasar por el paso 1: vive aquí dentro del paso de código.
     * Reutiliza el mismo endpoint del paso 1. Limpia el código anterior e indica que se mandó.
     */
    fun reenviarCodigo() {
        val s = _state.value
        // Returns without setting an error when a request is running or no user is stored.
        if (s.loading || s.user.isBlank()) return
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            try {
                val r = api.recoverRequest(RecoverRequestBody(s.user.trim()))
                // Clearing the old code means the next six digits typed trigger automatic
                // verification again through onCodigoChange.
                _state.update {
                    it.copy(
                        loading = false,
                        codigo = "",
                        info = r.msg ?: "Te mandamos otro código por WhatsApp."
                    )
                }
            } catch (e: Exception) {
                _state.update { it.copy(loading = false, error = humanize(e)) }
            }
        }
    }

    /** Paso 2 → 3: verifica el código y obtiene el reset_token. */
    fun submitCodigo() {
        val s = _state.value
        // Checked again here because the UI can also call this directly, not only through
        // onCodigoChange.
        if (s.codigo.length != 6) {
            _state.update { it.copy(error = "El código son 6 dígitos") }
            return
        }
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            try {
                // On failure the step stays EnterCode and the typed code is kept, so the user can
                // correct it.
                val r = api.recoverVerify(RecoverVerifyBody(s.user.trim(), s.codigo))
                _state.update {
                    it.copy(
                        step = RecoverStep.SetPassword,
                        resetToken = r.reset_token,
                        loading = false,
                        info = null
                    )
                }
            } catch (e: Exception) {
                _state.update { it.copy(loading = false, error = humanize(e)) }
            }
        }
    }

    /** Paso 3: fija la nueva contraseña → pasa a Done. */
    fun submitSet() {
        val s = _state.value
        if (s.newPass.length < 8) {
            _state.update { it.copy(error = "Mínimo 8 caracteres") }
            return
        }
        // The token is null when no verify has succeeded, and the user is then asked to restart.
        val token = s.resetToken
        if (token.isNullOrEmpty()) {
            _state.update { it.copy(error = "Sesión perdida, vuelve a empezar") }
            return
        }
        _state.update { it.copy(loading = true, error = null) }
        viewModelScope.launch {
            try {
                // The response is ignored, and success means only that no exception was thrown.
                api.recoverSet(RecoverSetBody(token, s.newPass))
                _state.update {
                    it.copy(
                        step = RecoverStep.Done,
                        loading = false,
                        info = "Contraseña actualizada. Ya puedes iniciar sesión."
                    )
                }
            } catch (e: Exception) {
                _state.update { it.copy(loading = false, error = humanize(e)) }
            }
        }
    }

    fun back() {
        // Nothing changes from RequestUser or Done. Each backward move clears the inputs of the
        // step being left.
        _state.update { s ->
            when (s.step) {
                RecoverStep.EnterCode -> s.copy(step = RecoverStep.RequestUser, codigo = "", error = null, info = null)
                RecoverStep.SetPassword -> s.copy(step = RecoverStep.EnterCode, newPass = "", confirmPass = "", error = null)
                else -> s
            }
        }
    }

    /**
     * A server JSON "error" field wins, then "msg". Otherwise the status code picks the text, so a
     * 503 with a non-JSON body gives "Error del servidor (503)".
     */
    private fun humanize(e: Throwable): String {
        if (e is HttpException) {
            // A failure while reading the error body counts as no body.
            val body = try { e.response()?.errorBody()?.string() } catch (_: Throwable) { null }
            if (!body.isNullOrBlank()) {
                try {
                    val j = JSONObject(body)
                    val msg = j.optString("error", "").ifBlank { j.optString("msg", "") }
                    if (msg.isNotBlank()) return msg
                } catch (_: Throwable) { }
            }
            return when {
                e.code() == 429 -> "Demasiados intentos, espera un poco"
                e.code() == 400 -> "Datos inválidos"
                e.code() in 500..599 -> "Error del servidor (${e.code()})"
                else -> "Error HTTP ${e.code()}"
            }
        }
        // For non-HTTP failures, mensajeDeRed is tried first, then the exception's localized
        // message, then a generic text.
        return mensajeDeRed(e) ?: (e.localizedMessage ?: "Error de red")
    }
}
