/*
 * Holds the login form and performs sign-in. Field edits clear any error, and submit validates,
 * calls the API, stores the session and runs the post-login registrations. HTTP codes map to fixed
 * messages, and other exceptions use mensajeDeRed or their own message.
 */
package com.vellanix.apptecs.ui.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.LoginRequest
import com.vellanix.apptecs.data.auth.LogoutHelper
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.notif.FcmRegistrar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import retrofit2.HttpException

class LoginViewModel(app: Application) : AndroidViewModel(app) {
    private val tokenStore = TokenStore(app)
    private val api = ApiClient.service(tokenStore)

    private val _state = MutableStateFlow(LoginUiState())
    val state: StateFlow<LoginUiState> = _state.asStateFlow()

    fun onUserChange(v: String) { _state.value = _state.value.copy(user = v, error = null) }
    fun onPassChange(v: String) { _state.value = _state.value.copy(pass = v, error = null) }

    fun submit() {
        val s = _state.value
        // Ignores repeated taps while a request is in flight.
        if (s.loading) return
        if (s.user.isBlank() || s.pass.isBlank()) {
            _state.value = s.copy(error = "Usuario y contraseña requeridos")
            return
        }
        // Setting loading before the launch makes any second submit hit the guard above.
        _state.value = s.copy(loading = true, error = null)
        viewModelScope.launch {
            try {
                // Only the user name is trimmed. The snapshot s is sent, so edits made during the
                // request are not used.
                val resp = api.login(LoginRequest(user = s.user.trim(), pass = s.pass))
                tokenStore.saveSession(resp.token, resp.id_usuario, resp.nombre)
                // Avisa del inicio de sesión del usuario en este equipo.
                LogoutHelper.alIniciarSesion(getApplication(), resp.id_usuario)
                // Registra el dispositivo para notificaciones.
                FcmRegistrar.ensureRegistered(getApplication())
                // success is set only if the session save and both registration calls return. If
                // one throws, an error is shown even though the session may already be saved.
                _state.value = _state.value.copy(loading = false, success = true)
            } catch (e: HttpException) {
                // For example, 401 gives the credentials message, 503 gives "Error del servidor
                // (503)" and 404 gives "Error HTTP 404".
                val msg = when (e.code()) {
                    401 -> "Usuario o contraseña incorrectos"
                    403 -> "Usuario inactivo"
                    in 500..599 -> "Error del servidor (${e.code()})"
                    else -> "Error HTTP ${e.code()}"
                }
                _state.value = _state.value.copy(loading = false, error = msg)
            } catch (e: Exception) {
                // Falla de red -> mensaje en español; cualquier otra excepción cae a su
                // mensaje original.
                val msg = mensajeDeRed(e) ?: e.localizedMessage ?: "Error de red"
                _state.value = _state.value.copy(loading = false, error = msg)
            }
        }
    }
}
