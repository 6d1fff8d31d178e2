package com.vellanix.apptecs.ui.detalle.tabs

import android.content.Context

/** Abre las opciones para desarrolladores; si no se puede, cae a los ajustes generales. */
internal class OpenSettingsAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        val lanzar: (String) -> Unit = ActionLauncher(context)
        // If the first launch throws, general settings open instead. A failure there is swallowed
        // too.
        runCatching { lanzar(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS) }
            .onFailure { runCatching { lanzar(android.provider.Settings.ACTION_SETTINGS) } }
    }
}
