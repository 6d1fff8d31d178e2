/*
 * Builds the lazy column from the current ReporteTabUiState in a fixed order: an optional
 * FaltanFotosItem, then FirmaItem, then the comments section, then an optional closed-report
 * history behind HistorialHeaderItem, and finally lambda5. It reads state.value each time it runs,
 * so the list matches the state at build time. It passes showNoEntre and historialExpanded down to
 * the items.
 */
package com.vellanix.apptecs.ui.detalle.tabs

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class ReporteTabLazyContent(
    private val esInstalacion: Boolean,
    private val state: State<ReporteTabUiState>,
    private val vm: ReporteTabViewModel,
    private val onIrAEvidencias: () -> Unit,
    private val showNoEntre: MutableState<Boolean>,
    private val onOpenFirma: (Int) -> Unit,
    private val idReporte: Int,
    private val historialExpanded: MutableState<Boolean>,
    private val onOpenHistorico: (Int) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Shown only when esInstalacion is false and faltanFotos is non-empty.
        if (!esInstalacion && state.value.faltanFotos.isNotEmpty()) {
            lazyColumn.item {
                FaltanFotosItem(
                    state = state,
                    vm = vm,
                    onIrAEvidencias = onIrAEvidencias,
                    showNoEntre = showNoEntre
                )(this)
            }
        }
        // FirmaItem is always emitted, whatever the state.
        lazyColumn.item {
            FirmaItem(
                esInstalacion = esInstalacion,
                state = state,
                vm = vm,
                onOpenFirma = onOpenFirma,
                idReporte = idReporte
            )(this)
        }

        @Suppress("ComplexCondition") // loading | sin comentarios | lista
        when {
            // Branches are checked in order: loading with no comments shows lambda3, an empty list
            // that is not loading shows lambda4, and existing comments show even while loading.
            state.value.loading && state.value.comentarios.isEmpty() ->
                lazyColumn.item(
                    content = ReporteTabSingletons.lambda3
                )
            state.value.comentarios.isEmpty() ->
                lazyColumn.item(
                    content = ReporteTabSingletons.lambda4
                )
            else -> {
                val comentarios = state.value.comentarios
                // The !! throws if ComentarioIdKey returns null, and Compose requires the keys to
                // be unique within the list.
                lazyColumn.items(
                    count = comentarios.size,
                    key = { index -> ComentarioIdKey(comentarios[index])!! },
                    contentType = { index -> NoContentType(comentarios[index]) },
                    itemContent = { index -> ComentarioItemContent(comentarios)(this, index) }
                )
            }
        }

        // The header needs a non-empty cerrados list, and rows are added only while
        // historialExpanded is true.
        if (state.value.cerrados.isNotEmpty()) {
            lazyColumn.item {
                HistorialHeaderItem(
                    state = state,
                    historialExpanded = historialExpanded
                )(this)
            }
            if (historialExpanded.value) {
                val cerrados = state.value.cerrados
                // Keys come from ReporteCerradoKey, and every row's content type is null.
                lazyColumn.items(
                    count = cerrados.size,
                    key = CerradoKeyAt(ReporteCerradoKey, cerrados),
                    contentType = CerradoContentTypeAt(CerradoContentType, cerrados),
                    itemContent = { index ->
                        CerradoItemContent(
                            items = cerrados,
                            onOpenHistorico = onOpenHistorico
                        )(this, index)
                    }
                )
            }
        }

        lazyColumn.item(
            content = ReporteTabSingletons.lambda5
        )
    }
}
