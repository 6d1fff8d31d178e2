/*
 * Registers the app's two notification channels: a high-importance channel for report alerts with
 * vibration and the default notification sound, and a default-importance general channel. Each is
 * created only when the system does not already have a channel with that id.
 */
package com.vellanix.apptecs.notif

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager

object NotificationChannels {
    const val REPORTES_ALERTA = "reportes_alerta"   // prioridad alta, alertas de asignación
    const val GENERAL = "general"                   // prioridad default, cambios menores

    fun ensureAll(ctx: Context) {
        // Without a NotificationManager nothing is registered, and the call returns silently.
        val nm = ctx.getSystemService(NotificationManager::class.java) ?: return
        // Alerta: sonido + vibración fuerte
        if (nm.getNotificationChannel(REPORTES_ALERTA) == null) {
            // Android keeps a channel's importance, sound and vibration once it exists, so
            // changing the values below only affects a fresh install or a new channel id.
            val ch = NotificationChannel(
                REPORTES_ALERTA,
                "Reportes asignados",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "Alertas cuando se te asigna un reporte o hay actualización urgente"
                enableVibration(true)
                // Off and on durations in milliseconds: start at once, vibrate 200, pause 100,
                // vibrate 200.
                vibrationPattern = longArrayOf(0, 200, 100, 200)
                setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
            }
            nm.createNotificationChannel(ch)
        }
        // General: sonido estándar
        if (nm.getNotificationChannel(GENERAL) == null) {
            // No sound is set here, so this channel uses the system default behaviour for its
            // importance.
            val ch = NotificationChannel(
                GENERAL,
                "General",
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = "Notificaciones informativas (cambios menores)"
            }
            nm.createNotificationChannel(ch)
        }
    }
}
