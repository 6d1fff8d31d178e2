/*
 * Click handler that stores the photo's url in the shared grande state through setGrande.
 */
package com.vellanix.apptecs.ui.mapared.caja

import androidx.compose.runtime.MutableState
import com.vellanix.apptecs.data.api.dto.CajaFoto

/** Click -> foto grande */
internal class GrandeFotoClick(
    private val foto: CajaFoto,
    private val grande: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        setGrande(grande, foto.url)
    }
}
