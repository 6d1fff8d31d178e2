/*
 * Sets up the process when it starts: it installs the crash recorder and creates the notification
 * channels. It also hands WorkManager its configuration through Configuration.Provider.
 */
package com.vellanix.apptecs

import android.app.Application
import androidx.work.Configuration
import com.vellanix.apptecs.data.diag.CajaNegra
import com.vellanix.apptecs.notif.NotificationChannels

/**
 * Arranque del proceso: caja negra de cierres y canales de notificación. WorkManager (la cola de
 * pendientes) se inicia a demanda con esta configuración.
 */
class ApptecsApp : Application(), Configuration.Provider {
    /**
     * A fresh default configuration is built on every read of the property.
     */
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Runs on every process start, before any activity is created.
        CajaNegra.instalar(this)
        NotificationChannels.ensureAll(this)
    }
}
