/*
 * Handles the search field's keyboard action by jumping to the best match. Box results take
 * priority over site results. Only the first element of each list is used. When both lists are
 * empty, focus is cleared and no navigation happens.
 */
package com.vellanix.apptecs.ui.mapared

import android.content.Context
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import com.vellanix.apptecs.data.api.dto.SitioRedDto
import org.osmdroid.views.MapView

class MapaRedBuscarAccion(
    private val resultados: List<CajaRed>,
    private val sitiosEncontrados: List<SitioRedDto>,
    private val focus: FocusManager,
    private val capa: MapaRedCapa,
    private val consulta: MutableState<String>,
    private val buscando: MutableState<Boolean>,
    private val sel: MutableState<SelRed?>,
    private val mapView: MutableState<MapView?>,
    private val ctx: Context,
    private val usaPaquete: MutableState<Boolean>
) : (KeyboardActionScope) -> Unit {

    override fun invoke(scope: KeyboardActionScope) {
        val primera = resultados.firstOrNull()
        // ir records whether a navigation call was made. Example: resultados empty and
        // sitiosEncontrados holding two sites gives irASitio with the first site and ir = true.
        val ir = if (primera != null) {
            irACaja(focus, capa, consulta, buscando, sel, mapView, ctx, usaPaquete, primera)
            true
        } else {
            val st = sitiosEncontrados.firstOrNull()
            if (st != null) {
                irASitio(focus, capa, consulta, buscando, sel, mapView, ctx, usaPaquete, st)
                true
            } else {
                false
            }
        }
        // Focus is cleared here only when nothing matched; otherwise clearing it is left to
        // irACaja or irASitio.
        if (!ir) focus.clearFocus()
    }
}
