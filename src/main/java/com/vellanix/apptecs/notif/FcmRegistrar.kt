package com.vellanix.apptecs.notif

import android.content.Context
import android.os.Build
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.vellanix.apptecs.data.api.ApiClient
import com.vellanix.apptecs.data.api.dto.FcmSubscribeBody
import com.vellanix.apptecs.data.auth.TokenStore
import kotlinx.coroutines.tasks.await

/** Registra el token de Firebase de este equipo en el backend (fcm_subscribe.php). */
object FcmRegistrar {
    private const val TAG = "ApptecsFCM"

    /** Sin sesión no hace nada; cualquier falla (sin Firebase, sin red) solo se registra en log. */
    suspend fun ensureRegistered(ctx: Context) {
        val app = ctx.applicationContext
        runCatching {
            val ts = TokenStore(app)
            if (!ts.hasSession()) return
            val token = FirebaseMessaging.getInstance().token.await()
            ApiClient.service(ts).fcmSubscribe(
                FcmSubscribeBody(token, app.packageName, "${Build.MANUFACTURER} ${Build.MODEL}")
            )
        }.onFailure { Log.w(TAG, "Sin registro FCM: ${it.message}") }
    }
}
