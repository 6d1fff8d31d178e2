/*
 * Reasons a session ended, each carrying the message shown to the user.
 */
package com.vellanix.apptecs.data.auth

/** Por qué el backend dio la sesión por terminada (401 que detecta ApiClient). */
sealed class SessionEvent(val mensaje: String) {
    object RevokedByOtherDevice : SessionEvent("Tu sesión se abrió en otro equipo.")
    object Expired : SessionEvent("Tu sesión expiró. Vuelve a iniciar sesión.")
}
