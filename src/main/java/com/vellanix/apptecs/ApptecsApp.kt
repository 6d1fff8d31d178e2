package com.vellanix.apptecs

import android.app.Application
import com.vellanix.apptecs.data.diag.CajaNegra
import com.vellanix.apptecs.notif.NotificationChannels

/** Arranque del proceso: caja negra de cierres y canales de notificación. */
class ApptecsApp : Application() {
    override fun onCreate() {
        super.onCreate()
        CajaNegra.instalar(this)
        NotificationChannels.ensureAll(this)
    }
}
