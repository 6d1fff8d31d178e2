/*
 * Fills a lazy list with a kit's content: summary and detail rows, then debts only when there are
 * any, then a title and either the acts or an empty message. Each debt and act row passes its own
 * id to verPdf and shows loading while the shared state's verPdfId equals that id.
 */
package com.vellanix.apptecs.ui.recursos

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.State
import com.vellanix.apptecs.data.api.dto.MiKitResponse

/**
 * Contenido de la lista del kit: resumen, detalles, adeudos (si hay) y actas o mensaje vacío.
 */
internal class MisActasListContent(
    private val kit: MiKitResponse,
    private val verPdf: (Int) -> Unit,
    private val stateDelegate: State<RecursosUiState>
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        scope.apply {
            item { KitSummaryItem(kit) }
            item { KitDetailsItem(kit) }

            if (kit.adeudos.isNotEmpty()) {
                item { AdeudosSeccionTitulo() }
                // Rows are keyed by idAdeudo so they keep their identity when the list changes, so
                // duplicate ids would clash as keys.
                items(
                    items = kit.adeudos,
                    key = { it.idAdeudo }
                ) { adeudo ->
                    AdeudoItem(
                        adeudo = adeudo,
                        onVerPdf = { verPdf(adeudo.idAdeudo) },
                        isVerPdfLoading = stateDelegate.value.verPdfId == adeudo.idAdeudo
                    )
                }
            }

            // The acts title is always added, even when there are no acts.
            item { ActasSeccionTitulo() }

            if (kit.actas.isEmpty()) {
                item { EmptyActasMessage() }
            } else {
                items(
                    items = kit.actas,
                    key = { it.idActa }
                ) { acta ->
                    ActaItem(
                        acta = acta,
                        onVerPdf = { verPdf(acta.idActa) },
                        isVerPdfLoading = stateDelegate.value.verPdfId == acta.idActa
                    )
                }
            }
        }
    }
}
