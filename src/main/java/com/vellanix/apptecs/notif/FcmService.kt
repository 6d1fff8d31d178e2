/*
 * Handles Firebase Cloud Messaging callbacks. New tokens are uploaded to the backend, and each
 * incoming message is queued for saving in the local notification inbox before a system
 * notification is chosen by its "evento" field. Token upload, inbox inserts and report refreshes
 * are launched on one IO coroutine scope, while the display switch runs directly in the callback.
 * That scope lives as long as the service and is cancelled in onDestroy. Background failures are
 * swallowed by runCatching; only token registration logs a warning.
 */
package com.vellanix.apptecs.notif

import android.os.Build
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.FcmSubscribeBody
import com.vellanix.apptecs.data.auth.TokenStore
import com.vellanix.apptecs.data.repo.NotificacionesRepository
import com.vellanix.apptecs.data.repo.ReportesRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class FcmService : FirebaseMessagingService() {

    /**
     * The SupervisorJob keeps one failed child coroutine from cancelling the others launched on
     * this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    override fun onNewToken(token: String) {
        // Only the first 20 characters of the token reach the log.
        Log.d(TAG, "FCM token: ${token.take(20)}…")
        scope.launch { registerToken(token) }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Log.d(TAG, "FCM message: ${message.data}")
        val data = message.data
        val evento = data["evento"].orEmpty()
        // A missing or non-numeric id_reporte becomes 0, which later means "no report": the inbox
        // stores null and the report-specific branches skip their system notification.
        val idReporte = data["id_reporte"]?.toIntOrNull() ?: 0
        val cliente = data["cliente"]
        val tipo = data["tipo"]

        // 1) Persistir en la bandeja local (historial persistente). Se hace
        //    para TODA notif entrante (con o sin notification visible).
        scope.launch {
            runCatching {
                // The inbox prefers the notification payload over data["title"], the reverse of
                // most display branches below. When both are absent, the title falls back to a
                // default chosen by evento.
                val title = message.notification?.title
                    ?: data["title"]
                    ?: when (evento) {
                        "reporte_asignado" -> "Nuevo reporte asignado"
                        "reporte_actualizado" -> "Reporte actualizado"
                        else -> "Notificación"
                    }
                val body = message.notification?.body
                    ?: data["body"]
                    ?: buildString {
                        if (!cliente.isNullOrBlank()) append(cliente)
                        if (!tipo.isNullOrBlank()) {
                            if (isNotEmpty()) append(" · ")
                            append(tipo)
                        }
                    }.ifBlank { evento.ifBlank { "—" } }
                NotificacionesRepository(applicationContext)
                    .insert(
                        title = title,
                        body = body,
                        idReporte = idReporte.takeIf { it > 0 },
                        evento = evento.takeIf { it.isNotBlank() }
                    )
            }
        }

        // 2) Mostrar system notif via switch por evento.
        when (evento) {
            "bono_apelacion" -> {
                // An unparsable id_apelacion is passed on as 0 rather than skipping the
                // notification.
                val idApelacion = data["id_apelacion"]?.toIntOrNull() ?: 0
                val title = data["title"] ?: message.notification?.title
                    ?: "Apelación de bono"
                val body = data["body"] ?: message.notification?.body ?: ""
                AppNotifier.bonoApelacion(applicationContext, idApelacion, title, body)
            }
            "incidencia_asignada" -> {
                val idInc = data["id_incidencia"]?.toIntOrNull() ?: 0
                // The notification is skipped without a valid incidencia id. Severity defaults to
                // 3 when absent or non-numeric.
                if (idInc > 0) {
                    AppNotifier.incidenciaAsignada(
                        applicationContext = applicationContext,
                        idIncidencia = idInc,
                        titulo = data["titulo_inc"],
                        severidad = data["severidad"]?.toIntOrNull() ?: 3,
                    )
                }
            }
            "reporte_actualizado" -> {
                if (idReporte > 0) {
                    AppNotifier.reporteActualizado(applicationContext, idReporte, data["accion"])
                }
                // The report list is refreshed even when idReporte was invalid and no notification
                // was shown.
                scope.launch {
                    runCatching { ReportesRepository(applicationContext).refresh() }
                }
            }
            "herramienta" -> {
                // As with appeals, a missing id_acta is passed on as 0.
                val idActa = data["id_acta"]?.toIntOrNull() ?: 0
                val title = data["title"] ?: message.notification?.title ?: "Herramienta"
                val body = data["body"] ?: message.notification?.body ?: ""
                AppNotifier.herramienta(applicationContext, idActa, title, body)
            }
            "reporte_asignado" -> {
                if (idReporte > 0) {
                    AppNotifier.reporteAsignado(
                        applicationContext = applicationContext,
                        idReporte = idReporte,
                        cliente = cliente,
                        tipo = tipo,
                    )
                }
                scope.launch {
                    runCatching { ReportesRepository(applicationContext).refresh() }
                }
            }
            "proximidad" -> {
                // bodyOverride may be null when neither data nor notification carries a body.
                if (idReporte > 0) {
                    AppNotifier.proximidad(
                        applicationContext = applicationContext,
                        idReporte = idReporte,
                        cliente = cliente,
                        bodyOverride = data["body"] ?: message.notification?.body,
                    )
                }
            }
            else -> {
                // Notif genérica del backend → también la persistimos arriba
                val title = data["title"] ?: message.notification?.title ?: "Apptecs VELLANIX"
                val body = data["body"] ?: message.notification?.body ?: ""
                if (body.isNotBlank()) {
                    // Generic messages with a non-blank body reuse the report-update notifier,
                    // with the body passed as the accion argument and idReporte possibly 0. A
                    // blank body shows nothing, though the message was still queued for the inbox.
                    AppNotifier.reporteActualizado(applicationContext, idReporte, body)
                    Log.d(TAG, "Notif genérica (data-only): $title - $body")
                }
            }
        }
    }

    private suspend fun registerToken(token: String) {
        runCatching {
            val tokenStore = TokenStore(applicationContext)
            // Without a stored session the token is not sent. The return is non-local and leaves
            // registerToken from inside the inline runCatching lambda, so onFailure does not run.
            if (!tokenStore.hasSession()) {
                Log.d(TAG, "Sin sesión, posponer registro")
                return
            }
            // The service is built from the TokenStore that holds the current session.
            val service = ApiClient.service(tokenStore)
            service.fcmSubscribe(
                FcmSubscribeBody(
                    token = token,
                    package_name = packageName,
                    device_model = "${Build.MANUFACTURER} ${Build.MODEL}",
                )
            )
            Log.d(TAG, "Token FCM registrado en backend")
        }.onFailure {
            // Network or server errors end here, and the token is not sent again from this method.
            Log.w(TAG, "Error registrando token FCM: ${it.message}")
        }
    }

    override fun onDestroy() {
        // Cancelling stops inserts, refreshes and token uploads still pending when the service is
        // destroyed.
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "ApptecsFCM"
    }
}
