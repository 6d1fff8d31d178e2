package com.vellanix.apptecs.ui.mapared

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.calles.CallesPaquete
import org.osmdroid.views.MapView

/** Suelta el mapa en CallesPaquete cuando Compose desecha el efecto. */
internal class MapViewDisposable(
    private val mapViewState: MutableState<MapView?>,
) : DisposableEffectResult {

    override fun dispose() {
        // Reads the state when disposed, so it hands over whichever map is current then, possibly
        // null.
        CallesPaquete.soltar(mapViewState.value)
    }
}
