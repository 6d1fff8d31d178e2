/*
 * Handles the device side of ending and starting a session. clearAll wipes the token, closes the
 * WebSocket channel, clears Etapa1Flag, empties every Room table and deletes the pending folder.
 * It leaves cola_prefs untouched, so the id of the queue owner survives logout. On the next login,
 * alIniciarSesion reads that owner and lets accionColaAlLogin decide what happens to any leftover
 * queue. It then records the new user as owner. Both methods run on Dispatchers.IO.
 */
package com.vellanix.apptecs.data.auth

import android.content.Context
import com.vellanix.apptecs.data.local.AppDatabase
import com.vellanix.apptecs.data.repo.Etapa1Flag
import com.vellanix.apptecs.notif.WebSocketClient
import com.vellanix.apptecs.ui.perfil.AccionCola
import com.vellanix.apptecs.ui.perfil.accionColaAlLogin
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Cierre de sesión y arranque de sesión en este equipo. */
object LogoutHelper {
    private const val PREFS = "cola_prefs"
    private const val KEY_DUENO = "dueno"

    /** Cierra la sesión: borra token, cierra el canal en tiempo real, datos locales, la cola (ya sin reintentables) y sus archivos. */
    suspend fun clearAll(context: Context) = withContext(Dispatchers.IO) {
        val app = context.applicationContext
        TokenStore(app).clear()
        WebSocketClient.cerrar()
        Etapa1Flag.limpiar(app)
        AppDatabase.get(app).clearAllTables()
        File(app.filesDir, "pending").deleteRecursively()
    }

    /**
     * Tras un login: la cola que dejó el mismo usuario se reintenta con la sesión nueva; la de
     * otro (o de dueño desconocido) se descarta. El usuario queda como dueño de la cola.
     */
    suspend fun alIniciarSesion(context: Context, idUsuario: Int) = withContext(Dispatchers.IO) {
        val app = context.applicationContext
        val prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val dao = AppDatabase.get(app).pendingActions()
        // A stored 0, which is also the default when the key is absent, means no known owner and
        // becomes null.
        val dueno = prefs.getInt(KEY_DUENO, 0).takeIf { it != 0 }
        when (accionColaAlLogin(dueno, idUsuario, dao.all().isNotEmpty())) {
            AccionCola.NADA -> Unit
            AccionCola.REINTENTAR -> dao.resetAllForRetry()
            AccionCola.DESCARTAR -> {
                dao.clear()
                File(app.filesDir, "pending").deleteRecursively()
            }
        }
        // commit writes synchronously, so the new owner is on disk before the call returns.
        prefs.edit().putInt(KEY_DUENO, idUsuario).commit()
    }
}
