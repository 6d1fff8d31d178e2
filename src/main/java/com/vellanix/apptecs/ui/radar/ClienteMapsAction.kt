/*
 * Opens a map app at the client's coordinates when both are present, otherwise searches the
 * address; with neither, invoking does nothing.
 */
package com.vellanix.apptecs.ui.radar

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class ClienteMapsAction(
    private val lat: Double?,
    private val lon: Double?,
    private val direccion: String?,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        val uri = when {
            lat != null && lon != null -> Uri.parse("geo:$lat,$lon?q=$lat,$lon")
            // The address is URI-encoded as the search query, with 0,0 given as the map center.
            !direccion.isNullOrBlank() -> Uri.parse("geo:0,0?q=${Uri.encode(direccion)}")
            else -> null
        }
        uri?.let {
            context.startActivity(Intent(Intent.ACTION_VIEW, it))
        }
    }
}
