package com.vellanix.apptecs.ui.detalle.tabs

import android.content.Context
import android.content.Intent

/** Lanza una actividad del sistema para la acción dada, en una tarea nueva. */
internal class ActionLauncher(private val context: Context) : (String) -> Unit {
    override fun invoke(accion: String) {
        // NEW_TASK lets a non-Activity context start it. Launch errors reach the caller.
        context.startActivity(Intent(accion).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
