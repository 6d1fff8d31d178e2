/*
 * Wraps the session check. It reads TokenStore and, when a token exists, makes one authenticated
 * ApiClient call whose reply is not used.
 */
package com.vellanix.apptecs.data.repo

import android.content.Context
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.auth.TokenStore

/** Sesión del técnico frente al servidor. */
class AuthRepository(context: Context) {
    private val tokens = TokenStore(context.applicationContext)

    /**
     * Comprueba en el servidor que la sesión guardada sigue vigente, con una llamada autenticada
     * ligera (ui.php). Un 401 de sesión revocada o vencida lo convierte ApiClient en un
     * SessionEvent, que lleva al login. Sin sesión no consulta nada.
     */
    suspend fun verificarIdentidadAhora() {
        if (!tokens.hasSession()) return
        // Errors from this call are not caught here and reach the caller.
        ApiClient.service(tokens).uiFlags()
    }
}
