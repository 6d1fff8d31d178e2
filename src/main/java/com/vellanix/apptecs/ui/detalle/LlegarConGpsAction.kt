/*
 * Click handler that calls the view model's llegarConGps when location permission is already held,
 * and otherwise asks for permission first.
 */
package com.vellanix.apptecs.ui.detalle

import android.Manifest
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import com.vellanix.apptecs.data.location.LocationOneShot

internal class LlegarConGpsAction(
    private val context: Context,
    private val vm: DetalleViewModel,
    private val locationPermLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>
) : Function0<Unit> {
    override operator fun invoke() {
        // Without permission, fine and coarse location are requested together; this handler does
        // not call llegarConGps after the request, so any follow-up depends on the launcher's
        // result callback.
        if (LocationOneShot.hasPermission(context)) vm.llegarConGps()
        else locationPermLauncher.launch(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
    }
}
