/*
 * Handles taps on the proximity notification's action buttons. It reads the action, report id and
 * notification id from the broadcast extras and dismisses the notification. It then maps each of
 * the three button actions to a reply string, which is sent to the backend on a background
 * coroutine. Intents without an action, or with a report id of zero or less, are dropped. An
 * unrecognized action only dismisses the notification.
 */
package com.vellanix.apptecs.notif

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.ProximidadBody
import com.vellanix.apptecs.data.auth.TokenStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * BroadcastReceiver que recibe las respuestas de los botones de la notificación
 * de proximidad y las envía al backend.
 */
class ProximidadActionReceiver : BroadcastReceiver() {

    /**
     * The notification's button intents must use these same action, key and value strings, or
     * onReceive will not match them.
     */
    companion object {
        /** Acción del Intent broadcast. */
        const val ACTION = "com.vellanix.apptecs.PROXIMIDAD_ACTION"

        // Sufijos de acción (para distinguir qué botón se tocó)
        const val ACCION_LLEGADO = "prox_llegado"
        const val ACCION_ESPERAR = "prox_esperar"
        const val ACCION_NOESAQUI = "prox_noeshaqui"

        // Extras del Intent
        const val EXTRA_ACCION = "accion"
        const val EXTRA_ID_REPORTE = "id_reporte"
        const val EXTRA_NOTIF_ID = "notif_id"

        private const val TAG = "ProximidadAction"
    }

    override fun onReceive(ctx: Context, intent: Intent) {
        // A missing action extra ends handling before the notification is cancelled.
        val accion = intent.getStringExtra(EXTRA_ACCION) ?: return
        val idReporte = intent.getIntExtra(EXTRA_ID_REPORTE, 0)
        val notifId = intent.getIntExtra(EXTRA_NOTIF_ID, 0)
        // A missing report id defaults to 0, so this rejects intents that carry no report.
        if (idReporte <= 0) return

        // Cancelar la notificación (feedback visual inmediato)
        if (notifId > 0) {
            // Notification ids of 0 or less are never cancelled.
            val nm = ctx.getSystemService(NotificationManager::class.java)
            nm?.cancel(notifId)
        }

        // This has no else branch, so any other action string sends nothing.
        when (accion) {
            ACCION_LLEGADO    -> responderAsync(ctx, idReporte, "llegado")
            ACCION_ESPERAR    -> responderAsync(ctx, idReporte, "esperar")
            ACCION_NOESAQUI   -> responderAsync(ctx, idReporte, "noeshaqui")
        }
    }

    private fun responderAsync(ctx: Context, idReporte: Int, respuesta: String) {
        // Each reply runs on IO in its own new scope, independent of onReceive returning.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            try {
                // El TokenStore se crea con el ApplicationContext
                val appCtx = ctx.applicationContext
                val ts = TokenStore(appCtx)
                // Without a stored session the reply is dropped with no log entry.
                if (!ts.hasSession()) {
                    return@launch
                }
                val api = ApiClient.service(ts)
                api.responderProximidad(
                    ProximidadBody(idReporte, respuesta)
                )
                Log.d(TAG, "Proximidad respondida: rep=$idReporte → $respuesta")
            } catch (t: Throwable) {
                Log.w(TAG, "Error respondiendo proximidad: ${t.message}")
            }
        }
    }
}
