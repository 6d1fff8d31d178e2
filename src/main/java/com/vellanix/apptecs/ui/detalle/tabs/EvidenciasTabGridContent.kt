package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.vellanix.apptecs.data.api.dto.EvidenciaItemDto

/**
 * Contenido del grid de Evidencias: avisos (gps simulado, fuera de ubicación,
 * bloqueada), cabecera, resumen, sección de instalación y el grid de fotos
 * partido por el campo "frente" para intercalar la tarjeta de etiqueta.
 */
internal class EvidenciasTabGridContent(
    private val bloqueada: Boolean,
    private val slots: List<EvidenciaItemDto>,
    private val state: State<EvidenciasUiState>,
    private val vm: EvidenciasTabViewModel,
    private val onIrAMapa: () -> Unit,
    private val enRuta: Boolean,
    private val onOpenFirma: (Int) -> Unit,
    private val idReporte: Int,
    private val faltaLlegar: String?,
    private val pedirFoto: (EvidenciaItemDto) -> Unit,
    private val viewerCampo: MutableState<EvidenciaItemDto?>
) : (LazyGridScope) -> Unit {

    override fun invoke(lazyGrid: LazyGridScope) {
        // Aviso de simulacion GPS, arriba de todo.
        if (state.value.gpsSimulado) {
            // Notices, header and summary span the full row, so they never share a line with photo
            // slots.
            lazyGrid.item(span = { GridItemSpan(maxLineSpan) }) {
                UbicacionSimuladaItem(vm = vm)(this)
            }
        }

        // Aviso de fuera de ubicacion.
        state.value.avisoUbicacion?.let { aviso ->
            lazyGrid.item(span = { GridItemSpan(maxLineSpan) }) {
                AvisoUbicacionItem(aviso = aviso, onIrAMapa = onIrAMapa, vm = vm)(this)
            }
        }

        // Aviso de pestaña bloqueada.
        if (bloqueada) {
            lazyGrid.item(span = { GridItemSpan(maxLineSpan) }) {
                LlegadaCardItem(enRuta)
            }
        }

        // Cabecera
        lazyGrid.item(span = { GridItemSpan(maxLineSpan) }) {
            ResumenCardItem(state.value)
        }

        // Resumen y botón de firma.
        lazyGrid.item(span = { GridItemSpan(maxLineSpan) }) {
            FirmaCardItem(
                state = state.value,
                bloqueada = bloqueada,
                onOpenFirma = onOpenFirma,
                idReporte = idReporte,
                vm = vm,
                faltaLlegar = faltaLlegar.orEmpty()
            )
        }

        // Sección solo para instalaciones.
        if (state.value.grupo == "instalacion") {
            lazyGrid.item(span = { GridItemSpan(maxLineSpan) }) {
                SenalInstalacionItem(vm = vm, state = state)(this)
            }
        }

        // Las evidencias se parten tras el campo "frente": la tarjeta de
        // etiqueta se intercala justo después; si no hay "frente", va antes
        // de todas las evidencias.
        val frenteIdx = slots.indexOfFirst { it.campo == "frente" }
        // Only the first "frente" splits the list. For example, slots [a, frente, b, c] give
        // primary [a, frente] and rest [b, c]; with no "frente", primary is empty and rest holds
        // every slot.
        val primary = if (frenteIdx >= 0) slots.take(frenteIdx + 1) else emptyList()
        val rest = if (frenteIdx >= 0) slots.drop(frenteIdx + 1) else slots

        val etiquetaCard: LazyGridScope.() -> Unit = { EtiquetaGridBlock(state.value, bloqueada, vm, faltaLlegar.orEmpty()) }

        // The etiqueta card is emitted exactly once: here when there is no "frente", otherwise
        // right after primary.
        if (frenteIdx < 0) {
            etiquetaCard.invoke(lazyGrid)
        }

        val slotItem: @Composable (EvidenciaItemDto) -> Unit = { item ->
            val pending = state.value.enCola[item.campo]
            // Una foto en cola que falló no se muestra si el campo ya está completado.
            val pendingShown = if (pending == null || pending.fallo && item.completado) null else pending
            val isUploading = state.value.subiendo.contains(item.campo)
            val onClick: () -> Unit = remember(pendingShown, item, pedirFoto) {
                {
                    // A queued local photo takes precedence over the server photo, so the viewer
                    // shows what is waiting to upload; only with neither does a tap request a new
                    // photo.
                    if (pendingShown != null) {
                        // The queued path is opened as a local file URI.
                        viewerCampo.value = item.copy(foto = "file://" + pendingShown.path)
                    } else if (!item.foto.isNullOrBlank()) {
                        viewerCampo.value = item
                    } else {
                        pedirFoto(item)
                    }
                }
            }
            EvidenciaSlot(
                item = item,
                uploading = isUploading,
                pendingPhoto = pendingShown,
                onClick = onClick
            )
        }

        // Items are keyed by campo, so each campo must be unique across both lists; a repeated
        // campo makes the lazy grid throw.
        lazyGrid.items(primary, key = { it.campo }) { slotItem(it) }

        if (frenteIdx >= 0) {
            etiquetaCard.invoke(lazyGrid)
        }

        lazyGrid.items(rest, key = { it.campo }) { slotItem(it) }
    }
}
