package com.vellanix.apptecs.ui.detalle.tabs.mapa

import android.content.Context
import org.osmdroid.tileprovider.MapTileProviderBasic
import org.osmdroid.views.overlay.TilesOverlay

/**
 * Capa de teselas sobre el proveedor dado.
 */
internal class HybridTilesOverlay(
    provider: MapTileProviderBasic,
    ctx: Context,
) : TilesOverlay(provider, ctx)
