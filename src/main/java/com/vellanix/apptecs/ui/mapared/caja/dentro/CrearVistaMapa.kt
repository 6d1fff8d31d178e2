package com.vellanix.apptecs.ui.mapared.caja.dentro

import android.content.Context
import android.view.View
import androidx.compose.runtime.MutableState
import org.osmdroid.views.MapView

/** Crea el MapView (si falla, una View vacía) y lo publica en mv tras el primer post. */
internal fun crearVistaMapa(c: Context, mv: MutableState<MapView?>): View {
    val view = try {
        crearMapa(c)
    } catch (_: Throwable) {
        null
    }
    // mv is set only after the first post. If creation fails, mv is never set and an empty View is
    // returned.
    if (view != null) view.post { guardarMapView(mv, view) }
    return view ?: View(c)
}
